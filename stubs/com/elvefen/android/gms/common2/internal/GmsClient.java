// Stand-in for Play services' GmsClient (no registry serves it): a BaseServiceClient made with a
// GoogleApiClient's callbacks and the client's settings.
package com.elvefen.android.gms.common2.internal;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.elvefen.android.gms.common.api.GoogleApiClient;
import com.elvefen.android.gms.common2.ConnectionResult;

public abstract class GmsClient extends BaseServiceClient {
    private final ClientSettings clientSettings;

    protected GmsClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings,
            final GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            final GoogleApiClient.OnConnectionFailedListener failedListener) {
        super(context, looper, serviceId, connectionCallbacks == null ? null : new ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle connectionHint) {
                connectionCallbacks.onConnected(connectionHint);
            }

            @Override
            public void onConnectionSuspended(int cause) {
                connectionCallbacks.onConnectionSuspended(cause);
            }
        }, failedListener == null ? null : new OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult result) {
                failedListener.onConnectionFailed(result);
            }
        }, null);
        // A null ClientSettings is simply stored here, whereas the Play services GmsClient reads
        // the account and scopes from the settings in its constructor and so fails on null.
        this.clientSettings = clientSettings;
    }

    public final ClientSettings getClientSettings() {
        return clientSettings;
    }
}
