package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FusedLocationProviderCallback extends IInterface {
	void onResult(final StatusResult p0) throws RemoteException;

	/**
	 * Attaching the descriptor lets asInterface return this object directly when caller and callee
	 * share a process, skipping parceling.
	 */
	public abstract static class FusedLocationProviderCallbackStub extends Binder implements FusedLocationProviderCallback {
		public FusedLocationProviderCallbackStub() {
			this.attachInterface(this, "com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
		}

		/**
		 * A null binder gives null. A local binder of the right type is returned as is; any other
		 * binder is wrapped in a proxy.
		 */
		public static FusedLocationProviderCallback asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			final IInterface queryLocalInterface = binder.queryLocalInterface("com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
			if (queryLocalInterface != null && queryLocalInterface instanceof FusedLocationProviderCallback) {
				return (FusedLocationProviderCallback) queryLocalInterface;
			}
			return new FusedLocationProviderCallbackProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int n, final Parcel parcel, final Parcel parcel2, final int n2) throws RemoteException {
			switch (n) {
			default:
				return super.onTransact(n, parcel, parcel2, n2);
			// Binder's INTERFACE_TRANSACTION query, answered with the descriptor.
			case 1598968902:
				parcel2.writeString("com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
				return true;
			case 1:
				parcel.enforceInterface("com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
				// The leading int is a presence marker: 0 means null, anything else means a
				// parcelled StatusResult follows.
				this.onResult((parcel.readInt() != 0) ? StatusResult.CREATOR.createFromParcel(parcel) : null);
				return true;
			}
		}

		private static final class FusedLocationProviderCallbackProxy implements FusedLocationProviderCallback {
			private IBinder remote;

			FusedLocationProviderCallbackProxy(final IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final void onResult(final StatusResult StatusResult) throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.elvefen.android.gms.location.internal.IFusedLocationProviderCallback");
					if (StatusResult != null) {
						obtain.writeInt(1);
						StatusResult.writeToParcel(obtain, 0);
					}
					else {
						obtain.writeInt(0);
					}
					// Flag 1 makes the call one-way, so there is no reply parcel and the caller
					// does not wait. Code 1 must match the stub's case.
					this.remote.transact(1, obtain, (Parcel) null, 1);
				}
				finally {
					obtain.recycle();
				}
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}
		}
	}
}
