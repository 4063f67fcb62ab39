/*
 * Reads and writes StatusResult in the safe-parcel format: an object header marks where the object
 * ends, followed by tagged fields, of which field 1 holds the Status.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common.api.Status;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelReader;
import com.elvefen.android.gms.common2.internal.safeparcel.SafeParcelWriter;

public class StatusResultCreator implements Parcelable.Creator<StatusResult> {
	@Override
	public StatusResult[] newArray(final int size) {
		return new StatusResult[size];
	}

	@Override
	public StatusResult createFromParcel(final Parcel parcel) {
		// The header yields the end offset, and the loop reads fields until that offset; any field
		// id other than 1 is skipped by its own length, so other fields are passed over.
		final int end = SafeParcelReader.validateObjectHeader(parcel);
		// Stays null when field 1 is absent, and the StatusResult is then built with a null
		// Status.
		Status status = null;
		while (parcel.dataPosition() < end) {
			final int header = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(header)) {
			case 1:
				status = SafeParcelReader.createParcelable(parcel, header, Status.CREATOR);
				continue;
			default:
				SafeParcelReader.skipUnknownField(parcel, header);
				continue;
			}
		}
		// Stopping past the end means a field's length ran beyond the object's size, which is
		// reported as a parse error.
		if (parcel.dataPosition() != end) {
			throw new SafeParcelReader.ParseException(new StringBuilder(37).append("Overread allowed size end=").append(end).toString(), parcel);
		}
		return new StatusResult(status);
	}

	static void writeStatus(final StatusResult statusResult, final Parcel parcel, final int flags) {
		// The start position lets finishObjectHeader fill in the object's size once field 1 is
		// written.
		final int start = SafeParcelWriter.beginObjectHeader(parcel);
		SafeParcelWriter.writeParcelable(parcel, 1, statusResult.getStatus(), flags, false);
		SafeParcelWriter.finishObjectHeader(parcel, start);
	}
}
