/*
 * Defines a one-method binder interface that asks a cache service for a response, together with
 * the matching stub and proxy. On the calling side, asInterface returns either the in-process
 * implementation or a CacheServiceProxy; the proxy's requestCache marshals the request and sends
 * transaction 1. On the serving side, onTransact unmarshals the same layout and calls the
 * subclass's requestCache. Both sides must agree on the descriptor string, the transaction code
 * and the flag layout, in which an int 1 or 0 precedes each optional parcelable.
 */
package com.elvefen.android.ads.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface CacheService extends IInterface {
    /**
     * May be given null when the caller passes null, and may return null; both travel as a 0 flag.
     */
    CacheResponse requestCache(CacheRequest request) throws RemoteException;

    public static abstract class CacheServiceStub extends Binder implements CacheService {
        public static CacheService asInterface(IBinder binder) {
            IInterface existing;
            if (binder == null) {
                return null;
            }
            // A binder that lives in this process returns its own implementation, so calls skip
            // marshalling; otherwise the caller gets a proxy.
            existing = binder.queryLocalInterface("com.elvefen.android.gms.ads2.internal.cache.ICacheService");
            return (existing == null || !(existing instanceof CacheService)) ? new CacheServiceProxy(binder) : (CacheService) existing;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled = false;
            CacheResponse response = null;
            CacheRequest request;
            switch (code) {
                case 1:
                    // Rejects data whose interface token names a different descriptor, so only
                    // this layout is parsed.
                    data.enforceInterface("com.elvefen.android.gms.ads2.internal.cache.ICacheService");
                    // Reads the flag the proxy wrote: nonzero means a request follows, and 0 means
                    // requestCache receives null.
                    if (data.readInt() != 0) {
                        request = CacheRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    response = requestCache(request);
                    // The no-exception marker must come before the result, because the proxy calls
                    // readException before reading the flag.
                    reply.writeNoException();
                    if (response != null) {
                        reply.writeInt(1);
                        // The return-value flag tells the response that it is being written as a
                        // call result.
                        response.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    handled = true;
                    break;
                // Answers the binder framework's interface-descriptor query by writing the
                // descriptor string.
                case 1598968902:
                    reply.writeString("com.elvefen.android.gms.ads2.internal.cache.ICacheService");
                    handled = true;
                    break;
                default:
                    // Unknown codes go to Binder's default handling instead of being claimed here.
                    return super.onTransact(code, data, reply, flags);
            }
            return handled;
        }

        private static final class CacheServiceProxy implements CacheService {
            /**
             * The binder that every call is sent through; asBinder exposes it.
             */
            private IBinder remote;

            CacheServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final CacheResponse requestCache(CacheRequest request) throws RemoteException {
                CacheResponse cacheResponse = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.elvefen.android.gms.ads2.internal.cache.ICacheService");
                    if (request != null) {
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a synchronous call, so reply is filled by the time
                    // transact returns.
                    remote.transact(1, data, reply, 0);
                    // Rethrows any exception the service reported before the result flag is read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        cacheResponse = CacheResponse.CREATOR.createFromParcel(reply);
                    }
                    return cacheResponse;
                } finally {
                    // Both parcels are recycled on every path, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
