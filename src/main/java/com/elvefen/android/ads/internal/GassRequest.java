/*
 * Parcelable request holding an app id, a session id and a format version; it is written through
 * GassRequestCreator and read back by CREATOR.
 */
package com.elvefen.android.ads.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.elvefen.android.gms.common2.internal.safeparcel.AbstractSafeParcelable;

public final class GassRequest extends AbstractSafeParcelable {
	public static final Parcelable.Creator<GassRequest> CREATOR;
	public final String appId;
	public final String sessionId;
	public final int version;

	static {
		CREATOR = new GassRequestCreator();
	}

	GassRequest(int version, String appId, String sessionId) {
		this.version = version;
		this.appId = appId;
		this.sessionId = sessionId;
	}

	public GassRequest(String appId, String sessionId) {
		// Requests built through this constructor carry version 1.
		this(1, appId, sessionId);
	}

	@Override
	public final void writeToParcel(Parcel parcel, int flags) {
		GassRequestCreator.writeRequest(this, parcel);
	}
}
