// Stand-in for a Play services location parcel (no registry serves it): one location request of a batch, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class LocationBatchItem extends BundleParcel {
    public static final Parcelable.Creator<LocationBatchItem> CREATOR = new Parcelable.Creator<LocationBatchItem>() {
        @Override
        public LocationBatchItem createFromParcel(Parcel parcel) {
            return new LocationBatchItem(readValues(parcel));
        }

        @Override
        public LocationBatchItem[] newArray(int size) {
            return new LocationBatchItem[size];
        }
    };

    public LocationBatchItem(Bundle values) {
        super(values);
    }
}
