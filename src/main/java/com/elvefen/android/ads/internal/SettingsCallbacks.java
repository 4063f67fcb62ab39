/*
 * Binder interface with a single onResult callback that carries an optional
 * LocationSettingsResult. SettingsCallbacksStub receives transaction code 1 and rebuilds the
 * result from the parcel. SettingsCallbacksProxy writes the same descriptor, presence flag and
 * result for a remote binder. asInterface picks the local object when the binder is in this
 * process and the proxy otherwise.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.location.LocationSettingsResult;

public interface SettingsCallbacks extends IInterface {
	void onResult(final LocationSettingsResult locationSettingsResult) throws RemoteException;

	public abstract static class SettingsCallbacksStub extends Binder implements SettingsCallbacks {
		public SettingsCallbacksStub() {
			// attachInterface with the descriptor lets queryLocalInterface find this object
			// in-process.
			this.attachInterface(this, "com.elvefen.android.gms.location.internal.ISettingsCallbacks");
		}

		public static SettingsCallbacks asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			final IInterface existing = binder.queryLocalInterface("com.elvefen.android.gms.location.internal.ISettingsCallbacks");
			if (existing != null && existing instanceof SettingsCallbacks) {
				return (SettingsCallbacks) existing;
			}
			return new SettingsCallbacksProxy(binder);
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
				reply.writeString("com.elvefen.android.gms.location.internal.ISettingsCallbacks");
				return true;
			case 1:
				data.enforceInterface("com.elvefen.android.gms.location.internal.ISettingsCallbacks");
				// A leading 0 means a null result; any other value means a LocationSettingsResult
				// follows in the parcel.
				this.onResult((data.readInt() != 0) ? LocationSettingsResult.CREATOR.createFromParcel(data) : null);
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
				final Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.ISettingsCallbacks");
					// Writes 1 and then the result, or only 0 for null, matching the check in the
					// stub's case 1.
					if (locationSettingsResult != null) {
						data.writeInt(1);
						locationSettingsResult.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					// Sent one-way, so it never blocks on the receiver, and there is no
					// reply.
					this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					data.recycle();
				}
			}

			@Override
			public final IBinder asBinder() {
				// Returns the remote binder, so passing this proxy through another parcel sends
				// the real binder.
				return this.remote;
			}
		}
	}
}
