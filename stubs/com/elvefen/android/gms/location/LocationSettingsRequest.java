// Stand-in for a Play services location parcel (no registry serves it): the location requests whose settings are checked, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.gms.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class LocationSettingsRequest extends BundleParcel {
    public static final Parcelable.Creator<LocationSettingsRequest> CREATOR = new Parcelable.Creator<LocationSettingsRequest>() {
        @Override
        public LocationSettingsRequest createFromParcel(Parcel parcel) {
            return new LocationSettingsRequest(readValues(parcel));
        }

        @Override
        public LocationSettingsRequest[] newArray(int size) {
            return new LocationSettingsRequest[size];
        }
    };

    public LocationSettingsRequest(Bundle values) {
        super(values);
    }
}
