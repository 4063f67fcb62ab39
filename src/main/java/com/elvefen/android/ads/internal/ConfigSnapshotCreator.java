/*
 * Writes and rebuilds ConfigSnapshot objects as safe-parcel fields: an int version as field 2, a
 * DataHolder as field 3, a long timestamp as field 4 and a second DataHolder as field 5. The
 * reader accepts the fields in any order and builds the snapshot once the object's end position is
 * reached.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms2.common.data.DataHolder;

public class ConfigSnapshotCreator
        implements Parcelable.Creator<ConfigSnapshot>
{
    static void writeSnapshot(ConfigSnapshot snapshot, Parcel target, int flags)
    {
        int header = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter.beginObjectHeader(target);
        com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter.writeInt(target, 2, snapshot.version);
        // The caller's flags are passed through to each nested DataHolder write.
        com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter.writeParcelable(target, 3, snapshot.data, flags, false);
        com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter.writeLong(target, 4, snapshot.timestamp);
        com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter.writeParcelable(target, 5, snapshot.extra, flags, false);
        com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter.finishObjectHeader(target, header);
    }

    @Override
    public ConfigSnapshot createFromParcel(Parcel parcel)
    {
        // Defaults stand in for absent fields: version and timestamp become 0, and either holder
        // becomes null.
        int version = 0;
        DataHolder extra = null;
        DataHolder data = null;
        long timestamp = 0L;
        int end = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < end)
        {
            int token = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.readHeader(parcel);
            switch (com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.getFieldId(token))
            {
                default:
                    // Unknown field ids are skipped, so extra fields from a writer do not break
                    // reading.
                    com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.skipUnknownField(parcel, token);
                    break;
                case 2:
                    version = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.readInt(parcel, token);
                    break;
                case 3:
                    data = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.createParcelable(parcel, token, DataHolder.CREATOR);
                    break;
                case 4:
                    timestamp = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.readLong(parcel, token);
                    break;
                case 5:
                    extra = com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.createParcelable(parcel, token, DataHolder.CREATOR);
                    break;
            }
        }
        // A final position other than end means a field overran the object, and this is reported
        // as a parse error.
        if (parcel.dataPosition() != end)
            throw new com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader.ParseException((new StringBuilder(37)).append("Overread allowed size end=").append(end).toString(), parcel);
        else
            return new ConfigSnapshot(version, data, timestamp, extra);
    }

    @Override
    public ConfigSnapshot[] newArray(int size)
    {
        return new ConfigSnapshot[size];
    }
}
