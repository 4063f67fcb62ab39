// Stand-in for a Play services ads SDK parcel (no registry serves it): a request's location and native ad options, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class LocationParcel extends BundleParcel {
    public static final Parcelable.Creator<LocationParcel> CREATOR = new Parcelable.Creator<LocationParcel>() {
        @Override
        public LocationParcel createFromParcel(Parcel parcel) {
            return new LocationParcel(readValues(parcel));
        }

        @Override
        public LocationParcel[] newArray(int size) {
            return new LocationParcel[size];
        }
    };

    public LocationParcel(Bundle values) {
        super(values);
    }
}
