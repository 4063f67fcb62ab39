/*
 * Reads and writes CacheRequest in the same tagged safe-parcel format, using field ids 2 to 8. No
 * id 1 is written, and an id 1 in incoming data falls to the default branch and is skipped like
 * any unknown id. createFromParcel collects fields up to the object's end and then calls the
 * seven-argument CacheRequest constructor. write emits the fields in id order between the header
 * calls.
 */
package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public class CacheRequestCreator implements Parcelable.Creator<CacheRequest> {
    @Override
    public CacheRequest createFromParcel(Parcel parcel) {
        // Each local keeps its default when its field is missing; for example, compressed stays
        // false and timestamp stays 0.
        boolean compressed = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String key = null;
        long timestamp = 0;
        String etag = null;
        String lastModified = null;
        String md5 = null;
        Bundle extras = null;
        // Fields may arrive in any order; reading stops at the object's end, not after a fixed
        // count.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    key = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    timestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    etag = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    lastModified = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    md5 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    extras = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 8:
                    compressed = SafeParcelReader.readBoolean(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Stopping exactly at end confirms nothing was overread; any other position raises
        // ParseException naming end.
        if (parcel.dataPosition() == end) {
            return new CacheRequest(key, timestamp, etag, lastModified, md5, extras, compressed);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }

    @Override
    public CacheRequest[] newArray(int size) {
        return new CacheRequest[size];
    }

    /**
     * Takes no flags because none of these fields is a nested parcelable.
     */
    static void write(CacheRequest request, Parcel dest) {
        // All writes below must stay between this call and finishObjectHeader so the header can
        // record where the object ends.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 2, request.key, false);
        SafeParcelWriter.writeLong(dest, 3, request.timestamp);
        SafeParcelWriter.writeString(dest, 4, request.etag, false);
        SafeParcelWriter.writeString(dest, 5, request.lastModified, false);
        SafeParcelWriter.writeString(dest, 6, request.md5, false);
        SafeParcelWriter.writeBundle(dest, 7, request.extras, false);
        SafeParcelWriter.writeBoolean(dest, 8, request.compressed);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
