// Stand-in for Play services' LocationSettingsResult (no registry serves it): the status of a location
// settings check, sent back over a binder.
package com.elvefen.android.gms.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common.api.Result;
import com.elvefen.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result, Parcelable {
    public static final Parcelable.Creator<LocationSettingsResult> CREATOR = new Parcelable.Creator<LocationSettingsResult>() {
        @Override
        public LocationSettingsResult createFromParcel(Parcel parcel) {
            return new LocationSettingsResult(parcel.readInt() != 0 ? Status.CREATOR.createFromParcel(parcel) : null);
        }

        @Override
        public LocationSettingsResult[] newArray(int size) {
            return new LocationSettingsResult[size];
        }
    };

    /**
     * Holds only the status; Play services' LocationSettingsResult also carries
     * LocationSettingsStates and is written as a safe parcel.
     */
    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (status != null) {
            parcel.writeInt(1);
            status.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }
    }
}
