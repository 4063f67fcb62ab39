package com.elvefen.android.ads.internal;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

/**
 * Reads and writes CacheRequest as a safe parcel; field ids 2 to 8 must match between
 * createFromParcel and write.
 */
public class CacheRequestCreator implements Parcelable.Creator<CacheRequest> {
    @Override
    public CacheRequest createFromParcel(Parcel parcel) {
        // Fields absent from the parcel keep these defaults: null, 0 or false.
        boolean z = false;
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String str = null;
        long j = 0;
        String str2 = null;
        String str3 = null;
        String str4 = null;
        Bundle bundle = null;
        // Fields may arrive in any order; the loop stops at the end offset from the object header.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    j = SafeParcelReader.readLong(parcel, header);
                    break;
                case 4:
                    str2 = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    str3 = SafeParcelReader.createString(parcel, header);
                    break;
                case 6:
                    str4 = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 8:
                    z = SafeParcelReader.readBoolean(parcel, header);
                    break;
                // Unknown field ids are skipped, so a parcel with extra fields still reads.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Reading past the declared end means a field length was wrong, so parsing fails rather
        // than returning a partial request.
        if (parcel.dataPosition() == end) {
            return new CacheRequest(str, j, str2, str3, str4, bundle, z);
        }
        throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
    }

    @Override
    public CacheRequest[] newArray(int i) {
        return new CacheRequest[i];
    }

    /**
     * Write order does not matter to the reader, but each id must keep its meaning.
     */
    static void write(CacheRequest request, Parcel dest) {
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
