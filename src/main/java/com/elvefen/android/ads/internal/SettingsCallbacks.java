package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.location.LocationSettingsResult;

public interface SettingsCallbacks extends IInterface {
	void onResult(final LocationSettingsResult p0) throws RemoteException;

	/**
	 * Attaching the descriptor lets same-process callers get this object from asInterface, not a
	 * proxy.
	 */
	public abstract static class SettingsCallbacksStub extends Binder implements SettingsCallbacks {
		public SettingsCallbacksStub() {
			this.attachInterface(this, "com.elvefen.android.gms.location.internal.ISettingsCallbacks");
		}

		public static SettingsCallbacks asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			final IInterface queryLocalInterface = binder.queryLocalInterface("com.elvefen.android.gms.location.internal.ISettingsCallbacks");
			if (queryLocalInterface != null && queryLocalInterface instanceof SettingsCallbacks) {
				return (SettingsCallbacks) queryLocalInterface;
			}
			return new SettingsCallbacksProxy(binder);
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
				parcel2.writeString("com.elvefen.android.gms.location.internal.ISettingsCallbacks");
				return true;
			case 1:
				parcel.enforceInterface("com.elvefen.android.gms.location.internal.ISettingsCallbacks");
				// A presence int of 0 delivers null to onResult; otherwise a
				// LocationSettingsResult is read from the parcel.
				this.onResult((parcel.readInt() != 0) ? LocationSettingsResult.CREATOR.createFromParcel(parcel) : null);
				return true;
			}
		}

		private static final class SettingsCallbacksProxy implements SettingsCallbacks {
			private IBinder remote;

			SettingsCallbacksProxy(final IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final void onResult(final LocationSettingsResult locationSettingsResult) throws RemoteException {
				final Parcel obtain = Parcel.obtain();
				try {
					obtain.writeInterfaceToken("com.elvefen.android.gms.location.internal.ISettingsCallbacks");
					// The presence int must precede the payload, because the stub reads it first.
					if (locationSettingsResult != null) {
						obtain.writeInt(1);
						locationSettingsResult.writeToParcel(obtain, 0);
					}
					else {
						obtain.writeInt(0);
					}
					// Sent one-way (flag 1), so it never blocks on the receiver, and there is no
					// reply.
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
