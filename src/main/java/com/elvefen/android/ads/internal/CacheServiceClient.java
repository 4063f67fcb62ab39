/*
 * Binds to the cache service through BaseServiceClient. It supplies the start action, the
 * descriptor and a factory that turns the connected binder into a CacheService. getService casts
 * the interface that the base class holds and passes on its DeadObjectException.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.elvefen.android.gms.common2.internal.BaseServiceClient;

@KeepAnnotation
public class CacheServiceClient extends BaseServiceClient {
    CacheServiceClient(Context context, Looper looper, BaseServiceClient.ConnectionCallbacks connectionCallbacks,
            BaseServiceClient.OnConnectionFailedListener connectionFailedCallbacks) {
        // The integer and the trailing null are handed to the base class unchanged, along with the
        // two connection callbacks.
        super(context, looper, 123, connectionCallbacks, connectionFailedCallbacks, null);
    }

    @Override
    protected IInterface createServiceInterface(IBinder remoteBinder) {
        return CacheService.CacheServiceStub.asInterface(remoteBinder);
    }

    @Override
    protected String getStartServiceAction() {
        return "com.elvefen.android.gms.ads2.service.CACHE";
    }

    @Override
    protected String getServiceDescriptor() {
        // Must equal the descriptor that CacheService checks with enforceInterface, or every
        // transaction is rejected.
        return "com.elvefen.android.gms.ads2.internal.cache.ICacheService";
    }

    public final CacheService getService() throws DeadObjectException {
        return (CacheService) super.getRemoteService();
    }
}
