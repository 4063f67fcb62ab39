/*
 * Writes and rebuilds ConfigBundle objects in the safe-parcel layout: an object header, the bundle
 * as field 2, then a header finish. The reader walks the fields until the header's end position.
 */
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ConfigBundleCreator
        implements Parcelable.Creator<ConfigBundle>
{

    static void writeBundle(ConfigBundle configBundle, Parcel parcel)
    {
        // The value returned by beginObjectHeader must be passed to finishObjectHeader after the
        // last field is written.
        int header = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter.writeBundle(parcel, 2, configBundle.bundle, false);
        com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    @Override
    public ConfigBundle createFromParcel(Parcel parcel)
    {
        Bundle bundle = null;
        int end = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end)
        {
            int header = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.readHeader(parcel);
            switch (com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.getFieldId(header))
            {
                default:
                    // Fields with other ids are skipped, so a parcel with extra fields still
                    // reads. If field 2 is absent, the bundle stays null.
                    com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, header);
                    break;

                case 2: // '\002'
                    bundle = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.createBundle(parcel, header);
                    break;
            }
        }
        // Ending anywhere but end means a field ran past the declared object size, which is
        // reported as a parse error instead of returning an object.
        if (parcel.dataPosition() != end)
            throw new com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(end).toString(), parcel);
        else
            return new ConfigBundle(bundle);
    }

    @Override
    public ConfigBundle[] newArray(int size)
    {
        return new ConfigBundle[size];
    }
}
