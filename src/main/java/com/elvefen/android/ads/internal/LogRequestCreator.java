/*
 * Converts LogRequest objects to and from the SafeParcel format. writeRequest writes each field
 * under ids 2 to 8 between an opening and a closing object header, and createFromParcel reads
 * fields by id until the end position given by the header, then builds the request. The reader
 * matches fields only by id, so the two methods must use the same id for each field. Fields may
 * arrive in any order. Unknown ids are skipped, and a field that is absent keeps its default: null
 * for the event and arrays, true for the boolean.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public class LogRequestCreator implements Parcelable.Creator<LogRequest> {
    @Override
    public LogRequest createFromParcel(Parcel parcel) {
        // end is the parcel position where this object's data stops, and the loop reads field
        // headers until it reaches it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        LogEvent logEvent = null;
        byte[] bytes = null;
        int[] intValues = null;
        String[] strings = null;
        int[] otherInts = null;
        byte[][] byteArrays = null;
        boolean flag = true;
        while (parcel.dataPosition() < end) {
            // The header holds the field id and is also passed to each reader to locate that
            // field's payload.
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2: {
                    logEvent = SafeParcelReader.createParcelable(parcel, header, LogEvent.CREATOR);
                    continue;
                }
                case 3: {
                    bytes = SafeParcelReader.createByteArray(parcel, header);
                    continue;
                }
                case 4: {
                    intValues = SafeParcelReader.createIntArray(parcel, header);
                    continue;
                }
                case 5: {
                    strings = SafeParcelReader.createStringArray(parcel, header);
                    continue;
                }
                case 6: {
                    otherInts = SafeParcelReader.createIntArray(parcel, header);
                    continue;
                }
                case 7: {
                    byteArrays = SafeParcelReader.createByteArrayArray(parcel, header);
                    continue;
                }
                case 8: {
                    flag = SafeParcelReader.readBoolean(parcel, header);
                    continue;
                }
            }
            // Only ids not matched above reach this line, because every case continues the loop;
            // skipping moves past the payload so the next header is read from the right position.
            SafeParcelReader.skipUnknownField(parcel, header);
        }
        // A position other than end means a field read ran past the size declared for the object.
        if (parcel.dataPosition() != end) {
            throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
        }
        return new LogRequest(logEvent, bytes, intValues, strings, otherInts, byteArrays, flag);
    }

    @Override
    public LogRequest[] newArray(int size) {
        return new LogRequest[size];
    }

    static void writeRequest(LogRequest logRequest, Parcel parcel, int flags) {
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        // The id for each field here must match its case in createFromParcel.
        SafeParcelWriter.writeParcelable(parcel, 2, logRequest.logEvent, flags, false);
        SafeParcelWriter.writeByteArray(parcel, 3, logRequest.bytes, false);
        SafeParcelWriter.writeIntArray(parcel, 4, logRequest.intValues, false);
        SafeParcelWriter.writeStringArray(parcel, 5, logRequest.strings, false);
        SafeParcelWriter.writeIntArray(parcel, 6, logRequest.otherInts, false);
        SafeParcelWriter.writeByteArrayArray(parcel, 7, logRequest.byteArrays, false);
        SafeParcelWriter.writeBoolean(parcel, 8, logRequest.flag);
        // This must follow every field write, because it closes the header opened at
        // headerPosition.
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }
}
