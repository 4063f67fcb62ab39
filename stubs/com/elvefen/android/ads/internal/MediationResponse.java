// Stand-in for a Play services ads SDK parcel (no registry serves it): the mediation response a request carries, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class MediationResponse extends BundleParcel {
    public static final Parcelable.Creator<MediationResponse> CREATOR = new Parcelable.Creator<MediationResponse>() {
        @Override
        public MediationResponse createFromParcel(Parcel parcel) {
            return new MediationResponse(readValues(parcel));
        }

        @Override
        public MediationResponse[] newArray(int size) {
            return new MediationResponse[size];
        }
    };

    public MediationResponse(Bundle values) {
        super(values);
    }
}
