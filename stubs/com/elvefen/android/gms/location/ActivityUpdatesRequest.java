// Stand-in for a Play services location parcel (no registry serves it): a request for activity updates, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.gms.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class ActivityUpdatesRequest extends BundleParcel {
    public static final Parcelable.Creator<ActivityUpdatesRequest> CREATOR = new Parcelable.Creator<ActivityUpdatesRequest>() {
        @Override
        public ActivityUpdatesRequest createFromParcel(Parcel parcel) {
            return new ActivityUpdatesRequest(readValues(parcel));
        }

        @Override
        public ActivityUpdatesRequest[] newArray(int size) {
            return new ActivityUpdatesRequest[size];
        }
    };

    public ActivityUpdatesRequest(Bundle values) {
        super(values);
    }
}
