// Stand-in for the Play services ads SDK's binder interface IAdManagerCreator (no registry serves it):
// one factory call, code 1, that makes a remote AdManager and answers its binder.
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;

/**
 * Binder plumbing for one remote call, code 1. Proxy.createAdManager writes the interface token,
 * the context binder, a 1/0 presence flag followed by the ad sizes, the unit id, the
 * adapter-creator binder and two ints, then reads back a binder. Stub.onTransact reads these
 * values in the same order, so the two sides must change together. asInterface returns a
 * same-process object when there is one, otherwise a Proxy.
 */
public interface AdManagerCreator2 extends IInterface {
    IBinder createAdManager(IObjectWrapper context, AdSizeList adSize, String adUnitId, AdOptionsParcel adapterCreator,
            int version, int type) throws RemoteException;

    abstract class Stub extends Binder implements AdManagerCreator2 {
        static final String DESCRIPTOR = "com.elvefen.android.gms.ads2.internal.client.IAdManagerCreator";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AdManagerCreator2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AdManagerCreator2) {
                return (AdManagerCreator2) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            IObjectWrapper context = IObjectWrapper.ObjectWrapperStub.asInterface(data.readStrongBinder());
            AdSizeList adSize = data.readInt() != 0 ? AdSizeList.CREATOR.createFromParcel(data) : null;
            String adUnitId = data.readString();
            AdOptionsParcel adapterCreator = AdOptionsParcel.Stub.asInterface(data.readStrongBinder());
            int version = data.readInt();
            int type = data.readInt();
            IBinder manager = createAdManager(context, adSize, adUnitId, adapterCreator, version, type);
            reply.writeNoException();
            reply.writeStrongBinder(manager);
            return true;
        }

        private static final class Proxy implements AdManagerCreator2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder createAdManager(IObjectWrapper context, AdSizeList adSize, String adUnitId,
                    AdOptionsParcel adapterCreator, int version, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(context != null ? context.asBinder() : null);
                    if (adSize != null) {
                        data.writeInt(1);
                        adSize.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(adUnitId);
                    data.writeStrongBinder(adapterCreator != null ? adapterCreator.asBinder() : null);
                    data.writeInt(version);
                    data.writeInt(type);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
