/*
 * Connects to a remote service through the GmsClient base class. The constructor passes the
 * context, looper, settings and callbacks to the base together with a fixed integer. The overrides
 * supply the start-action string and the interface descriptor string, and wrap a received binder
 * with ClearcutLoggerService.Stub.asInterface.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.elvefen.android.gms.common.api.GoogleApiClient;
import com.elvefen.android.gms.common2.internal.ClientSettings;
import com.elvefen.android.gms.common2.internal.GmsClient;

public class ClearcutLoggerClient extends GmsClient {

    @Override
    protected IInterface createServiceInterface(IBinder iBinder) {
        return ClearcutLoggerService.Stub.asInterface(iBinder);
    }

    @Override
    protected String getStartServiceAction() {
        return "com.elvefen.android.gms.clearcut.service.START";
    }

    @Override
    protected String getServiceDescriptor() {
        return "com.elvefen.android.gms.clearcut.internal.IClearcutLoggerService";
    }

    public ClearcutLoggerClient(Context context, Looper looper, ClientSettings clientSettings, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // The connection callbacks and failure listener go to the base class as they are, and this
        // class keeps no fields of its own.
        super(context, looper, 40, clientSettings, connectionCallbacks, onConnectionFailedListener);
    }
}
