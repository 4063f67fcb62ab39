/*
 * Serialises GassResponse as a safe-parcel object with field 1 as the version and field 2 as the
 * message bytes, and reads it back into the raw form.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public class GassResponseCreator implements Parcelable.Creator {
	static void writeResponse(GassResponse gassResponse, Parcel parcel) {
		int start = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeInt(parcel, 1, gassResponse.version);
		// Raw bytes are written as held; otherwise the parsed message is serialised, so either
		// form produces the same field 2.
		SafeParcelWriter.writeByteArray(parcel, 2, gassResponse.rawBytes != null ? gassResponse.rawBytes : ProtoMessage.toByteArray(gassResponse.parsedResponse), false);
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}

	@Override
	public Object createFromParcel(Parcel parcel) {
		int end = SafeParcelReader.validateObjectHeader(parcel);
		int version = 0;
		byte[] rawBytes = null;
		// Unknown ids are skipped; if field 2 is missing, rawBytes stays null and the GassResponse
		// constructor throws.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
				case 1:
					version = SafeParcelReader.readInt(parcel, header);
					break;
				case 2:
					rawBytes = SafeParcelReader.createByteArray(parcel, header);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, header);
					break;
			}
		}
		// Reading has to stop exactly at end; reading past it throws ParseException.
		if (parcel.dataPosition() == end) {
			return new GassResponse(version, rawBytes);
		}
		throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return new GassResponse[size];
	}
}
