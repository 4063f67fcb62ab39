/*
 * Reads and writes GassRequest as a safe-parcel object with field 1 as the version, field 2 as the
 * app id and field 3 as the session id.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public class GassRequestCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		int version = 0;
		String appId = null;
		String sessionId = null;
		// Fields may arrive in any order; unknown ids are skipped, and a field that is absent
		// keeps 0 or null.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 1:
					version = SafeParcelReader.readInt(parcel, header);
					break;
				case 2:
					appId = SafeParcelReader.createString(parcel, header);
					break;
				case 3:
					sessionId = SafeParcelReader.createString(parcel, header);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		// Reading has to stop exactly at the header's end; going past it throws ParseException
		// with the end offset, and 37 is only the StringBuilder's initial capacity.
		if (parcel.dataPosition() == end) {
			return new GassRequest(version, appId, sessionId);
		}
		throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return new GassRequest[size];
	}

	static void writeRequest(GassRequest gassRequest, Parcel parcel) {
		// The ids written here must match the cases read in createFromParcel.
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, gassRequest.version);
		SafeParcelWriter.writeString(parcel, 2, gassRequest.appId, false);
		SafeParcelWriter.writeString(parcel, 3, gassRequest.sessionId, false);
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}
}
