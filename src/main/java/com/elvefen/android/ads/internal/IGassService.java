/*
 * Binder interface with one call that sends a GassRequest and returns a GassResponse. Proxy
 * marshals on the client side, Stub's onTransact unmarshals under transaction code 1, and
 * asInterface chooses between a local object and a Proxy. Each parcelable travels behind an int
 * flag, 1 for present and 0 for null.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IGassService extends IInterface {
	public static abstract class Stub extends Binder implements IGassService {

		private static final class Proxy implements IGassService {
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public final GassResponse requestResponse(GassRequest gassRequest) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.gass.internal.IGassService");
					// The flag lets a null request cross the binder; onTransact reads the flag
					// before deciding whether to call CREATOR.
					if (gassRequest != null) {
						data.writeInt(1);
						gassRequest.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					// A 0 flag means the service returned null.
					return reply.readInt() != 0 ? GassResponse.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final IBinder asBinder() {
				return this.remote;
			}
		}

		public static IGassService asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			// In the same process this finds the local implementation; otherwise a Proxy wraps the
			// binder.
			IInterface existing = iBinder.queryLocalInterface("com.elvefen.android.gms.gass.internal.IGassService");
			if (existing == null || !(existing instanceof IGassService)) {
				return new Proxy(iBinder);
			}
			return (IGassService) existing;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case 1:
					data.enforceInterface("com.elvefen.android.gms.gass.internal.IGassService");
					// The request is read with the same flag-then-body layout that Proxy writes.
					GassResponse requestResponse = requestResponse(data.readInt() != 0 ? GassRequest.CREATOR.createFromParcel(data) : null);
					reply.writeNoException();
					if (requestResponse != null) {
						reply.writeInt(1);
						// GassResponse's writer does not read flags.
						requestResponse.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				// This is IBinder.INTERFACE_TRANSACTION; it replies with the descriptor.
				case 1598968902:
					reply.writeString("com.elvefen.android.gms.gass.internal.IGassService");
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}
	}

	GassResponse requestResponse(GassRequest gassRequest) throws RemoteException;
}
