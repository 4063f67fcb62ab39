/*
 * Wraps a Bundle as a safe-parcel object. Both writing and reading go through ConfigBundleCreator,
 * which stores the bundle as field 2.
 */
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ConfigBundle extends com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable
{

    public ConfigBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        ConfigBundleCreator.writeBundle(this, parcel);
    }

    public static final Parcelable.Creator<ConfigBundle> CREATOR = new ConfigBundleCreator();
    final Bundle bundle;

}
