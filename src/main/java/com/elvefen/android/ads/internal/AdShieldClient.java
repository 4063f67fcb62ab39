/*
 * Defines both ends of a Binder IPC contract with twelve calls. A stub decodes incoming
 * transactions and dispatches them to the abstract methods. A proxy encodes calls into Parcels and
 * sends them to a remote IBinder. asInterface chooses between them: a same-process implementation
 * is returned directly, and any other binder is wrapped in the proxy. Each call is keyed by a
 * numeric transaction code and guarded by the descriptor string. The proxy writes arguments in the
 * exact order the stub reads them, and object arguments travel as strong binders of
 * IObjectWrapper.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

/**
 * Transaction codes do not follow declaration order: getToken 1, setProperty 2, checkContext 3,
 * isTrusted 4, setUserId 5, createSession 6, getInfo 7, getSignalForString 8, release 9, attach
 * 10, applyFlag 11, getSignalForBytes 12. Stub and proxy must keep the same numbers, or calls land
 * on the wrong method.
 */
public interface AdShieldClient extends IInterface {
	IObjectWrapper createSession(IObjectWrapper paramIObjectWrapper1, IObjectWrapper paramIObjectWrapper2) throws RemoteException;

	String getToken() throws RemoteException;

	String getSignalForString(IObjectWrapper paramIObjectWrapper, String paramString) throws RemoteException;

	String getSignalForBytes(IObjectWrapper paramIObjectWrapper, byte[] paramArrayOfByte) throws RemoteException;

	void setUserId(String userId) throws RemoteException;

	void setProperty(String property, String value) throws RemoteException;

	boolean checkContext(IObjectWrapper context) throws RemoteException;

	boolean applyFlag(String flag, boolean paramBoolean) throws RemoteException;

	IObjectWrapper attach(IObjectWrapper paramIObjectWrapper1, IObjectWrapper paramIObjectWrapper2) throws RemoteException;

	boolean isTrusted(IObjectWrapper paramIObjectWrapper) throws RemoteException;

	String getInfo(IObjectWrapper context) throws RemoteException;

	void release(IObjectWrapper paramIObjectWrapper) throws RemoteException;

	/**
	 * Server-side base that a concrete subclass completes with the twelve methods. Registering
	 * under the descriptor lets queryLocalInterface on this object return it, so asInterface in
	 * the same process skips the proxy.
	 */
	abstract class AdShieldClientStub extends Binder implements AdShieldClient {
		public AdShieldClientStub() {
			attachInterface(this, "com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
		}

		/**
		 * Returns null for a null binder. Returns the local object when the binder lives in this
		 * process and implements the interface, and otherwise a proxy that marshals every call
		 * across the binder.
		 */
		public static AdShieldClient asInterface(IBinder binder) {
			AdShieldClient client;
			if (binder == null) {
				client = null;
			} else {
				IInterface existing = binder
						.queryLocalInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				if (existing != null && (existing instanceof AdShieldClient))
					client = (AdShieldClient) existing;
				else
					client = new AdShieldClientProxy(binder);
			}
			return client;
		}

		/**
		 * The stub is itself the binder, so it can be handed to another process as is.
		 */
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case first checks the descriptor the caller wrote with writeInterfaceToken, which
		 * throws SecurityException on a mismatch. It then reads arguments in the proxy's write
		 * order, calls the method, and writes the no-exception header before the result. Returning
		 * true marks the code as handled, and unknown codes fall through to Binder's default
		 * handling.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean result = true;
			switch (code) {
			case 1:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				String token = getToken();
				reply.writeNoException();
				reply.writeString(token);

				break;
			case 2:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				setProperty(data.readString(), data.readString());
				reply.writeNoException();

				break;
			case 3:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				// Booleans travel as ints, 1 for true and 0 for false, and the proxy treats any
				// nonzero value as true.
				boolean checked = checkContext(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(checked ? 1 : 0);

				break;
			case 4:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				boolean trusted = isTrusted(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(trusted ? 1 : 0);

				break;
			case 5:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				setUserId(data.readString());
				reply.writeNoException();

				break;
			case 6:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				// The two binders are read in the order the proxy wrote them; swapping the reads
				// would hand the first wrapper to the second parameter.
				IObjectWrapper session = createSession(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()),
						IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));

				reply.writeNoException();
				// A null result is written as a null binder, so asBinder is never called on null.
				reply.writeStrongBinder(session != null ? session.asBinder() : null);
				break;
			case 7:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				String info = getInfo(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));

				reply.writeNoException();
				reply.writeString(info);
				break;
			case 8:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				String stringSignal = getSignalForString(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()), data.readString());

				reply.writeNoException();
				reply.writeString(stringSignal);
				break;
			case 9:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				release(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));

				reply.writeNoException();
				break;
			case 10:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				IObjectWrapper attached = attach(
						IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()),
						IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()));

				reply.writeNoException();
				reply.writeStrongBinder(attached != null ? attached.asBinder() : null);
				break;
			case 11:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				// The string is read before the int, matching the proxy, and any nonzero int
				// becomes true.
				boolean applied = applyFlag(data.readString(), data.readInt() != 0 ? true : false);
				reply.writeNoException();
				reply.writeInt(applied ? 1 : 0);

				break;
			case 12:
				data.enforceInterface("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				// createByteArray also yields null when the proxy wrote a null array, since
				// writeByteArray records a length of -1 for null.
				String bytesSignal = getSignalForBytes(IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder()),
						data.createByteArray());

				reply.writeNoException();
				reply.writeString(bytesSignal);
				break;
			// Answers a descriptor query with the interface name, so getInterfaceDescriptor on the
			// remote binder returns it.
			case IBinder.INTERFACE_TRANSACTION:
				reply.writeString("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
				break;
			default:
				result = super.onTransact(code, data, reply, flags);
			}
			return result;
		}

		/**
		 * Client side used for binders from another process. It keeps only the remote binder and
		 * holds no other state between calls.
		 */
		private static final class AdShieldClientProxy implements AdShieldClient {

			private IBinder remote;

			AdShieldClientProxy(IBinder remote) {
				this.remote = remote;
			}

			/**
			 * Every proxy method follows one pattern: obtain two pooled Parcels, write the
			 * descriptor and then the arguments, and transact synchronously with flags 0.
			 * readException then rethrows any exception the remote side reported, the result is
			 * read, and finally recycles both Parcels even when transact or readException throws.
			 */
			public final IObjectWrapper createSession(IObjectWrapper paramIObjectWrapper1, IObjectWrapper paramIObjectWrapper2) throws RemoteException {
				IObjectWrapper session = null;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeStrongBinder(paramIObjectWrapper1 != null ? paramIObjectWrapper1.asBinder() : null);
					data.writeStrongBinder(paramIObjectWrapper2 != null ? paramIObjectWrapper2.asBinder() : null);

					this.remote.transact(6, data, reply, 0);
					// readException has to come first because the reply begins with the status
					// header written by writeNoException.
					reply.readException();
					session = IObjectWrapper.ObjectWrapperStub.asInterface(reply.readStrongBinder());

					return session;

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final String getToken() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					this.remote.transact(1, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			/**
			 * The string goes after the binder, the order the stub reads for code 8.
			 */
			public final String getSignalForString(IObjectWrapper paramIObjectWrapper, String paramString) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeStrongBinder(paramIObjectWrapper != null ? paramIObjectWrapper.asBinder() : null);
					data.writeString(paramString);
					this.remote.transact(8, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}

			}

			public final String getSignalForBytes(IObjectWrapper paramIObjectWrapper, byte[] paramArrayOfByte) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeStrongBinder(paramIObjectWrapper != null ? paramIObjectWrapper.asBinder() : null);
					// A null array is sent as length -1, and the stub's createByteArray turns it
					// back into null.
					data.writeByteArray(paramArrayOfByte);
					this.remote.transact(12, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Sent as code 5; the method returns nothing but still waits for the reply.
			 */
			public final void setUserId(String userId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeString(userId);
					this.remote.transact(5, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final void setProperty(String property, String value) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeString(property);
					data.writeString(value);
					this.remote.transact(2, data, reply, 0);
					reply.readException();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public final boolean checkContext(IObjectWrapper context) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeStrongBinder(context != null ? context.asBinder() : null);
					this.remote.transact(3, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * The flag string is written before the boolean, which goes as 1 or 0. The returned
			 * int is nonzero for true.
			 */
			public final boolean applyFlag(String flag, boolean applied) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeString(flag);
					data.writeInt(applied ? 1 : 0);
					this.remote.transact(11, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Returns the remote binder rather than the proxy, so writing this client into another
			 * Parcel passes on the original endpoint.
			 */
			public final IBinder asBinder() {
				return this.remote;
			}

			/**
			 * Sent as code 10 with the two wrappers in parameter order; the returned binder is
			 * wrapped again before it is handed back.
			 */
			public final IObjectWrapper attach(IObjectWrapper paramIObjectWrapper1, IObjectWrapper paramIObjectWrapper2)
					throws RemoteException {
				IObjectWrapper attached = null;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeStrongBinder(paramIObjectWrapper1 != null ? paramIObjectWrapper1.asBinder() : null);
					data.writeStrongBinder(paramIObjectWrapper2 != null ? paramIObjectWrapper2.asBinder() : null);
					this.remote.transact(10, data, reply, 0);
					reply.readException();
					attached = IObjectWrapper.ObjectWrapperStub
							.asInterface(reply.readStrongBinder());
					return attached;

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Code 4; the reply carries one int that is read as a boolean.
			 */
			public final boolean isTrusted(IObjectWrapper paramIObjectWrapper) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeStrongBinder(paramIObjectWrapper != null ? paramIObjectWrapper.asBinder() : null);
					this.remote.transact(4, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Code 7; the wrapper is the only argument and a string comes back.
			 */
			public final String getInfo(IObjectWrapper context) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeStrongBinder(context != null ? context.asBinder() : null);
					this.remote.transact(7, data, reply, 0);
					reply.readException();
					return reply.readString();

				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Code 9 has no result, yet readException still runs so a failure on the remote side
			 * surfaces in the caller.
			 */
			public final void release(IObjectWrapper paramIObjectWrapper) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("com.elvefen.android.gms.ads2.adshield.internal.IAdShieldClient");
					data.writeStrongBinder(paramIObjectWrapper != null ? paramIObjectWrapper.asBinder() : null);
					this.remote.transact(9, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
