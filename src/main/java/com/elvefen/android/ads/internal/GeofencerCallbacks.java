/*
 * Binder interface for three geofencing results, each with a status code: add and remove report
 * the affected request ids, and transition reports an optional PendingIntent. The stub maps
 * transaction codes 1, 2 and 3 to onAddResult, onRemoveResult and onTransitionResult. The proxy
 * writes each call with the same code and field order, so a change on one side must be matched on
 * the other. asInterface returns the in-process object when there is one and a proxy otherwise,
 * and every proxy call is one-way.
 */
package com.elvefen.android.ads.internal;

import android.app.PendingIntent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface GeofencerCallbacks extends IInterface {
	void onAddResult(final int statusCode, final String[] requestIds) throws RemoteException;

	void onRemoveResult(final int statusCode, final String[] requestIds) throws RemoteException;

	void onTransitionResult(final int statusCode, final PendingIntent pendingIntent) throws RemoteException;

	public abstract static class GeofencerCallbacksStub extends Binder implements GeofencerCallbacks {
		public GeofencerCallbacksStub() {
			// Registering under the descriptor lets queryLocalInterface find this object when
			// caller and stub share a process.
			this.attachInterface(this, "com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
		}

		public static GeofencerCallbacks asInterface(final IBinder binder) {
			if (binder == null) {
				return null;
			}
			final IInterface existing = binder.queryLocalInterface("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
			if (existing != null && existing instanceof GeofencerCallbacks) {
				return (GeofencerCallbacks) existing;
			}
			return new GeofencerCallbacksProxy(binder);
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
				reply.writeString("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
				return true;
			case 1:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
				// Arguments are read in the order the proxy wrote them, status first and then the
				// string array; createStringArray gives null when a null array was written.
				this.onAddResult(data.readInt(), data.createStringArray());
				return true;
			case 2:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
				this.onRemoveResult(data.readInt(), data.createStringArray());
				return true;
			case 3:
				data.enforceInterface("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
				// The first readInt is the status and the second is the presence flag for the
				// PendingIntent, so a 0 there passes null.
				this.onTransitionResult(data.readInt(), (data.readInt() != 0) ? android.app.PendingIntent.CREATOR.createFromParcel(data) : null);
				return true;
			}
		}

		private static final class GeofencerCallbacksProxy implements GeofencerCallbacks {
			private IBinder remote;

			GeofencerCallbacksProxy(final IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final void onAddResult(final int statusCode, final String[] requestIds) throws RemoteException {
				final Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
					data.writeInt(statusCode);
					data.writeStringArray(requestIds);
					// One-way: the call returns without waiting for the remote side, and
					// the parcel is recycled in finally even when transact throws.
					this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					data.recycle();
				}
			}

			@Override
			public final IBinder asBinder() {
				return this.remote;
			}

			@Override
			public final void onRemoveResult(final int statusCode, final String[] requestIds) throws RemoteException {
				final Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
					data.writeInt(statusCode);
					data.writeStringArray(requestIds);
					// Code 2 selects onRemoveResult in the stub; the layout is the same as for
					// onAddResult.
					this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					data.recycle();
				}
			}

			@Override
			public final void onTransitionResult(final int statusCode, final PendingIntent pendingIntent) throws RemoteException {
				final Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.location.internal.IGeofencerCallbacks");
					data.writeInt(statusCode);
					// Presence flag before the PendingIntent, read back by the second readInt in
					// the stub's case 3.
					if (pendingIntent != null) {
						data.writeInt(1);
						pendingIntent.writeToParcel(data, 0);
					}
					else {
						data.writeInt(0);
					}
					// Code 3 selects onTransitionResult; like the other two calls it does not wait
					// for the receiver.
					this.remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
				}
				finally {
					data.recycle();
				}
			}
		}
	}
}
