/*
 * Parcelable response whose signal message is held either as raw bytes or as a parsed object,
 * never both; GassResponseCreator carries it over a parcel as bytes.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

public final class GassResponse extends AbstractSafeParcelable {
	public static final Parcelable.Creator<GassResponse> CREATOR;
	SignalProtos.SignalInfo parsedResponse;
	byte[] rawBytes;
	public final int version;

	static {
		CREATOR = new GassResponseCreator();
	}

	/**
	 * Only the raw form is set, so a parcel without field 2 gives null bytes and this constructor
	 * throws the empty-representation error.
	 */
	GassResponse(int versionCode, byte[] bytes) {
		this.version = versionCode;
		this.parsedResponse = null;
		this.rawBytes = bytes;
		validateRepresentation();
	}

	// Exactly one of the parsed and the raw form must be set
	final void validateRepresentation() {
		// For example, parsed set and raw null returns here; both null throws the empty error, and
		// both set throws the full error.
		if ((this.parsedResponse == null && this.rawBytes != null) || (this.parsedResponse != null && this.rawBytes == null)) {
			return;
		}
		if (this.parsedResponse != null && this.rawBytes != null) {
			throw new IllegalStateException("Invalid internal representation - full");
		} else if (this.parsedResponse == null && this.rawBytes == null) {
			throw new IllegalStateException("Invalid internal representation - empty");
		} else {
			throw new IllegalStateException("Impossible");
		}
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		GassResponseCreator.writeResponse(this, parcel);
	}
}
