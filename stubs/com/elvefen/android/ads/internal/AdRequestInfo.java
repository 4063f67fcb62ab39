// Stand-in for a Play services ads SDK parcel (no registry serves it): a request's device info, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class AdRequestInfo extends BundleParcel {
    public static final Parcelable.Creator<AdRequestInfo> CREATOR = new Parcelable.Creator<AdRequestInfo>() {
        @Override
        public AdRequestInfo createFromParcel(Parcel parcel) {
            return new AdRequestInfo(readValues(parcel));
        }

        @Override
        public AdRequestInfo[] newArray(int size) {
            return new AdRequestInfo[size];
        }
    };

    public AdRequestInfo(Bundle values) {
        super(values);
    }
}
