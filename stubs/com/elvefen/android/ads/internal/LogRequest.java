// Stand-in for Play services' clearcut log request parcel (no registry serves it): one log event and
// its payload, parcelled by LogRequestCreator.
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

public final class LogRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<LogRequest> CREATOR = new LogRequestCreator();

    public final LogEvent logEvent;
    public final byte[] bytes;
    public final int[] intValues;
    public final String[] strings;
    public final int[] otherInts;
    public final byte[][] byteArrays;
    public final boolean flag;

    public LogRequest(LogEvent logEvent, byte[] bytes, int[] intValues, String[] strings, int[] otherInts,
            byte[][] byteArrays, boolean flag) {
        this.logEvent = logEvent;
        this.bytes = bytes;
        this.intValues = intValues;
        this.strings = strings;
        this.otherInts = otherInts;
        this.byteArrays = byteArrays;
        this.flag = flag;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        LogRequestCreator.writeRequest(this, parcel, flags);
    }
}
