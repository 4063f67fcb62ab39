// Stand-in for Google Play services' GoogleApiClient (no registry serves it): this device has no Play
// services, so every connection attempt fails with SERVICE_MISSING on the main thread.
package com.elvefen.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elvefen.android.gms.common2.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addApi(Api api) {
            client.apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.registerConnectionCallbacks(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.registerConnectionFailedListener(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    final Context context;
    final List<Api> apis = new ArrayList<>();
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private boolean connecting;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Never connects. Each call that finds no connect pending ends, on the main thread, in
     * onConnectionFailed with SERVICE_MISSING. The ConnectionCallbacks kept here are never called,
     * unlike Play services' client, which calls onConnected once it connects.
     */
    public void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connecting = false;
                ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
                for (OnConnectionFailedListener listener : new ArrayList<>(failedListeners)) {
                    listener.onConnectionFailed(result);
                }
            }
        });
    }

    public void disconnect() {
        connecting = false;
    }

    /**
     * Always false in this stub, unlike Play services' client, which reports true once it is
     * connected.
     */
    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Runs an API call against this client; while it is not connected the call fails at once with
     * API_NOT_CONNECTED.
     */
    public <C extends com.elvefen.android.gms.location.LocationServices.ApiCall> C execute(C call) {
        if (!isConnected()) {
            call.fail(new Status(17, "API_NOT_CONNECTED"));
        }
        return call;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.add(listener);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.add(listener);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        failedListeners.remove(listener);
    }
}
