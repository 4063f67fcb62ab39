/*
 * Binds to the ad request service through BaseServiceClient and turns the returned binder into an
 * IAdRequestService. It supplies the start action and the interface descriptor the base class uses
 * to reach and identify the service.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import com.elvefen.android.gms.common2.internal.BaseServiceClient;

@KeepAnnotation
public class AdRequestServiceClient extends BaseServiceClient {
    /**
     * Id supplied by the caller and kept for the client's lifetime; it is not passed to the base
     * constructor.
     */
    final int clientId;

    @Override
    protected IInterface createServiceInterface(IBinder iBinder) {
        return IAdRequestService.AdRequestServiceStub.asInterface(iBinder);
    }

    public AdRequestServiceClient(Context context, Looper looper, BaseServiceClient.ConnectionCallbacks connectionCallbacks, BaseServiceClient.OnConnectionFailedListener connectionFailedListener, int i) {
        super(context, looper, 8, connectionCallbacks, connectionFailedListener, null);
        this.clientId = i;
    }

    public final IAdRequestService getRequestService() throws DeadObjectException {
        // Casts the base class's remote service, which createServiceInterface built from the
        // binder; DeadObjectException propagates from the base call.
        return (IAdRequestService) super.getRemoteService();
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.elvefen.android.gms.ads2.internal.request.IAdRequestService";
    }

    @Override
    protected String getStartServiceAction() {
        return "com.elvefen.android.gms.ads2.service.START";
    }
}
