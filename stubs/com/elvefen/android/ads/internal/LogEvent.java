// Stand-in for Play services' clearcut log event parcel (no registry serves it): the event's code and
// category and its payload.
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public final class LogEvent extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LogEvent> CREATOR = new Parcelable.Creator<LogEvent>() {
        @Override
        public LogEvent createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            LogEvent event = new LogEvent();
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        event.eventCode = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 2:
                        event.eventCategory = SafeParcelReader.readInt(parcel, header);
                        break;
                    case 3:
                        event.payload = SafeParcelReader.createByteArray(parcel, header);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                }
            }
            if (parcel.dataPosition() != end) {
                throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
            }
            return event;
        }

        @Override
        public LogEvent[] newArray(int size) {
            return new LogEvent[size];
        }
    };

    public int eventCode;
    public int eventCategory;
    /** The event's own bytes, a serialized message. */
    public byte[] payload;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, eventCode);
        SafeParcelWriter.writeInt(parcel, 2, eventCategory);
        SafeParcelWriter.writeByteArray(parcel, 3, payload, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
