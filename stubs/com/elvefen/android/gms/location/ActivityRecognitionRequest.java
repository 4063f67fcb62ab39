// Stand-in for a Play services location parcel (no registry serves it): a request for activity recognition updates, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.gms.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class ActivityRecognitionRequest extends BundleParcel {
    public static final Parcelable.Creator<ActivityRecognitionRequest> CREATOR = new Parcelable.Creator<ActivityRecognitionRequest>() {
        @Override
        public ActivityRecognitionRequest createFromParcel(Parcel parcel) {
            return new ActivityRecognitionRequest(readValues(parcel));
        }

        @Override
        public ActivityRecognitionRequest[] newArray(int size) {
            return new ActivityRecognitionRequest[size];
        }
    };

    public ActivityRecognitionRequest(Bundle values) {
        super(values);
    }
}
