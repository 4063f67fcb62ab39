// Stand-in for a Play services location parcel (no registry serves it): the activities last recognised, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.gms.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class ActivityRecognitionResult extends BundleParcel {
    public static final Parcelable.Creator<ActivityRecognitionResult> CREATOR = new Parcelable.Creator<ActivityRecognitionResult>() {
        @Override
        public ActivityRecognitionResult createFromParcel(Parcel parcel) {
            return new ActivityRecognitionResult(readValues(parcel));
        }

        @Override
        public ActivityRecognitionResult[] newArray(int size) {
            return new ActivityRecognitionResult[size];
        }
    };

    public ActivityRecognitionResult(Bundle values) {
        super(values);
    }
}
