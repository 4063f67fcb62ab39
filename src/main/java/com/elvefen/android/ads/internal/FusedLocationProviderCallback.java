/*
 * Binder interface that carries one callback, onResult with an optional StatusResult, across
 * processes. The stub unpacks incoming transactions and calls onResult. asInterface returns the
 * local object when the binder lives in this process; otherwise it wraps the binder in a proxy
 * that packs the same call into a parcel. Both sides must agree on the descriptor string, on
 * transaction code 1 and on the presence flag written before the StatusResult.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FusedLocationProviderCallback extends IInterface {
	void onResult(final StatusResult statusResult) throws RemoteException;

	public abstract static class FusedLocationProviderCallbackStub extends Binder implements FusedLocationProviderCallback {
		public FusedLocationProviderCallbackStub() {
			// Registers this object under the descriptor, so queryLocalInterface on the same
			// binder returns it; that is what lets asInterface skip the proxy in-process.
			this.attachInterface(this, "com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
		}

		public static FusedLocationProviderCallback asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			final IInterface existing = binder.queryLocalInterface("com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
			if (existing != null && existing instanceof FusedLocationProviderCallback) {
				return (FusedLocationProviderCallback) existing;
			}
			return new FusedLocationProviderCallbackProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
			switch (code) {
			default:
				return super.onTransact(code, data, reply, flags);
			// Answers a descriptor query by writing the descriptor string into the reply.
			case 1598968902:
				reply.writeString("com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
				return true;
			case 1:
				// Checks the interface token the proxy writes first with writeInterfaceToken,
				// before any argument is read.
				data.enforceInterface("com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
				// A leading int of 0 stands for null and any other value means a StatusResult
				// follows, mirroring the 1 or 0 the proxy writes.
				this.onResult((data.readInt() != 0) ? StatusResult.CREATOR.createFromParcel(data) : null);
				return true;
			}
		}

		private static final class FusedLocationProviderCallbackProxy implements FusedLocationProviderCallback {
			private IBinder remote;

			FusedLocationProviderCallbackProxy(final IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final void onResult(final StatusResult statusResult) throws RemoteException {
				final Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
					if (statusResult != null) {
						data.writeInt(1);
						statusResult.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					// The call is one-way, so there is no reply parcel and the caller
					// does not wait. Code 1 must match the stub's case.
					this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					data.recycle();
				}
			}

			@Override
			public final IBinder asBinder() {
				// Returns the remote binder, not the proxy, so handing this object on through
				// another parcel passes the real binder.
				return this.remote;
			}
		}
	}
}
