package com.elvefen.android.ads.internal;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Transaction codes: 1 add result, 2 remove result, 3 transition result. Stub and proxy must use
 * the same numbering and field order.
 */
public interface GeofencerCallbacks extends IInterface {
	void onAddResult(final int p0, final String[] p1) throws RemoteException;

	void onRemoveResult(final int p0, final String[] p1) throws RemoteException;

	void onTransitionResult(final int p0, final PendingIntent p1) throws RemoteException;

	public abstract static class GeofencerCallbacksStub extends Binder implements GeofencerCallbacks {
		public GeofencerCallbacksStub() {
			this.attachInterface(this, "com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
		}

		/**
		 * A null binder gives null. A same-process implementation is used directly; otherwise
		 * calls go through a proxy.
		 */
		public static GeofencerCallbacks asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			final IInterface queryLocalInterface = binder.queryLocalInterface("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
			if (queryLocalInterface != null && queryLocalInterface instanceof GeofencerCallbacks) {
				return (GeofencerCallbacks) queryLocalInterface;
			}
			return new GeofencerCallbacksProxy(binder);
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
				parcel2.writeString("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
				return true;
			case 1:
				// Each case checks the interface token before reading. The status int comes before
				// the payload, in the order the proxy writes them.
				parcel.enforceInterface("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
				this.onAddResult(parcel.readInt(), parcel.createStringArray());
				return true;
			case 2:
				parcel.enforceInterface("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
				this.onRemoveResult(parcel.readInt(), parcel.createStringArray());
				return true;
			case 3:
				parcel.enforceInterface("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
				// The PendingIntent is preceded by a presence int, and 0 stands for null.
				this.onTransitionResult(parcel.readInt(), (parcel.readInt() != 0) ? android.app.PendingIntent.CREATOR.createFromParcel(parcel) : null);
				return true;
			}
		}

		private static final class GeofencerCallbacksProxy implements GeofencerCallbacks {
			private IBinder remote;

			GeofencerCallbacksProxy(final IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final void onAddResult(final int n, final String[] array) throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
					obtain.writeInt(n);
					obtain.writeStringArray(array);
					// One-way (flag 1): the call returns without waiting for the remote side, and
					// the parcel is recycled in finally even when transact throws.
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

			@Override
			public final void onRemoveResult(final int n, final String[] array) throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
					obtain.writeInt(n);
					obtain.writeStringArray(array);
					this.remote.transact(2, obtain, (Parcel) null, 1);
				}
				finally {
					obtain.recycle();
				}
			}

			@Override
			public final void onTransitionResult(final int n, final PendingIntent PendingIntent) throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
					obtain.writeInt(n);
					// Writes 1 then the intent, or only 0 for null, mirroring the stub's read for
					// code 3.
					if (PendingIntent != null) {
						obtain.writeInt(1);
						PendingIntent.writeToParcel(obtain, 0);
					}
					else {
						obtain.writeInt(0);
					}
					this.remote.transact(3, obtain, (Parcel) null, 1);
				}
				finally {
					obtain.recycle();
				}
			}
		}
	}
}
