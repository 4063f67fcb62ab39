// Stand-in for a Play services location parcel (no registry serves it): a request for activity transitions of a client, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class ActivityRequest extends BundleParcel {
    public static final Parcelable.Creator<ActivityRequest> CREATOR = new Parcelable.Creator<ActivityRequest>() {
        @Override
        public ActivityRequest createFromParcel(Parcel parcel) {
            return new ActivityRequest(readValues(parcel));
        }

        @Override
        public ActivityRequest[] newArray(int size) {
            return new ActivityRequest[size];
        }
    };

    public ActivityRequest(Bundle values) {
        super(values);
    }
}
