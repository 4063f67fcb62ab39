// Stand-in for a Play services ads SDK parcel (no registry serves it): the ad sizes of a request, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class AdSizeList extends BundleParcel {
    public static final Parcelable.Creator<AdSizeList> CREATOR = new Parcelable.Creator<AdSizeList>() {
        @Override
        public AdSizeList createFromParcel(Parcel parcel) {
            return new AdSizeList(readValues(parcel));
        }

        @Override
        public AdSizeList[] newArray(int size) {
            return new AdSizeList[size];
        }
    };

    public AdSizeList(Bundle values) {
        super(values);
    }
}
