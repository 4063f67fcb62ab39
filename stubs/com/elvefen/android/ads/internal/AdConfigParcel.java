// Stand-in for a Play services ads SDK parcel (no registry serves it): an ad manager's config, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class AdConfigParcel extends BundleParcel {
    public static final Parcelable.Creator<AdConfigParcel> CREATOR = new Parcelable.Creator<AdConfigParcel>() {
        @Override
        public AdConfigParcel createFromParcel(Parcel parcel) {
            return new AdConfigParcel(readValues(parcel));
        }

        @Override
        public AdConfigParcel[] newArray(int size) {
            return new AdConfigParcel[size];
        }
    };

    public AdConfigParcel(Bundle values) {
        super(values);
    }
}
