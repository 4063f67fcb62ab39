// Stand-in for a Play services location parcel (no registry serves it): a location settings request, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.gms.location;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class SettingsRequest extends BundleParcel {
    public static final Parcelable.Creator<SettingsRequest> CREATOR = new Parcelable.Creator<SettingsRequest>() {
        @Override
        public SettingsRequest createFromParcel(Parcel parcel) {
            return new SettingsRequest(readValues(parcel));
        }

        @Override
        public SettingsRequest[] newArray(int size) {
            return new SettingsRequest[size];
        }
    };

    public SettingsRequest(Bundle values) {
        super(values);
    }
}
