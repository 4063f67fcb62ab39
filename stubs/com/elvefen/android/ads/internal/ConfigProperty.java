// Stand-in for a Play services ads SDK parcel (no registry serves it): a config property sent with a filter to the config service, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class ConfigProperty extends BundleParcel {
    public static final Parcelable.Creator<ConfigProperty> CREATOR = new Parcelable.Creator<ConfigProperty>() {
        @Override
        public ConfigProperty createFromParcel(Parcel parcel) {
            return new ConfigProperty(readValues(parcel));
        }

        @Override
        public ConfigProperty[] newArray(int size) {
            return new ConfigProperty[size];
        }
    };

    public ConfigProperty(Bundle values) {
        super(values);
    }
}
