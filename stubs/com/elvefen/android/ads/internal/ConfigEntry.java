// Stand-in for a Play services ads SDK parcel (no registry serves it): a config update sent to the config service, kept as the Bundle of
// values it was made with and parcelled as a safe parcel.
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.BundleParcel;

public final class ConfigEntry extends BundleParcel {
    public static final Parcelable.Creator<ConfigEntry> CREATOR = new Parcelable.Creator<ConfigEntry>() {
        @Override
        public ConfigEntry createFromParcel(Parcel parcel) {
            return new ConfigEntry(readValues(parcel));
        }

        @Override
        public ConfigEntry[] newArray(int size) {
            return new ConfigEntry[size];
        }
    };

    public ConfigEntry(Bundle values) {
        super(values);
    }
}
