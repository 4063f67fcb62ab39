// Stand-in for a Play services location parcel (no registry serves it): the activity transitions a client asks for, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class ActivityTransitionRequest extends BundleParcel {
    public static final Parcelable.Creator<ActivityTransitionRequest> CREATOR = new Parcelable.Creator<ActivityTransitionRequest>() {
        @Override
        public ActivityTransitionRequest createFromParcel(Parcel parcel) {
            return new ActivityTransitionRequest(readValues(parcel));
        }

        @Override
        public ActivityTransitionRequest[] newArray(int size) {
            return new ActivityTransitionRequest[size];
        }
    };

    public ActivityTransitionRequest(Bundle values) {
        super(values);
    }
}
