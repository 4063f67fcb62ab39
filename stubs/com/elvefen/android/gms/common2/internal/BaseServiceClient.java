// Stand-in for Play services' BaseGmsClient (no registry serves it): binds to a Play services service
// by its start action and hands its binder, as the client's interface, to the caller; where the Play
// services package is missing, the bind fails and the client reports SERVICE_MISSING.
package com.elvefen.android.gms.common2.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.elvefen.android.gms.common2.ConnectionResult;

public abstract class BaseServiceClient {
    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static final int DISCONNECTED = 1;
    private static final int CONNECTING = 2;
    private static final int CONNECTED = 3;

    private final Context context;
    private final Handler handler;
    private final int serviceId;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener failedListener;
    private final String realClientPackageName;
    private final Object lock = new Object();
    private int state = DISCONNECTED;
    private IInterface service;
    private ServiceConnection connection;

    protected BaseServiceClient(Context context, Looper looper, int serviceId, ConnectionCallbacks connectionCallbacks,
            OnConnectionFailedListener failedListener, String realClientPackageName) {
        this.context = context;
        this.handler = new Handler(looper);
        this.serviceId = serviceId;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
        this.realClientPackageName = realClientPackageName;
    }

    protected abstract IInterface createServiceInterface(IBinder binder);

    protected abstract String getStartServiceAction();

    protected abstract String getServiceDescriptor();

    public final int getServiceId() {
        return serviceId;
    }

    /**
     * Takes no argument, unlike Play services' BaseGmsClient.connect, which takes a
     * ConnectionProgressReportCallbacks and reports the outcome to it. Here the outcome goes only
     * to the callbacks and listener given at construction.
     */
    public void connect() {
        final ServiceConnection newConnection;
        synchronized (lock) {
            if (state != DISCONNECTED) {
                return;
            }
            state = CONNECTING;
            connection = newConnection = new Connection();
        }
        Intent intent = new Intent(getStartServiceAction()).setPackage(PLAY_SERVICES_PACKAGE);
        boolean bound;
        try {
            bound = context.bindService(intent, newConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            synchronized (lock) {
                if (connection == newConnection) {
                    connection = null;
                    state = DISCONNECTED;
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (failedListener != null) {
                        failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    }
                }
            });
        }
    }

    public void disconnect() {
        ServiceConnection oldConnection;
        synchronized (lock) {
            oldConnection = connection;
            connection = null;
            service = null;
            state = DISCONNECTED;
        }
        if (oldConnection != null) {
            context.unbindService(oldConnection);
        }
    }

    public boolean isConnected() {
        synchronized (lock) {
            return state == CONNECTED;
        }
    }

    public boolean isConnecting() {
        synchronized (lock) {
            return state == CONNECTING;
        }
    }

    /** The bound service; only between onConnected and a disconnect. */
    protected IInterface getRemoteService() throws DeadObjectException {
        synchronized (lock) {
            if (state != CONNECTED) {
                throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
            }
            if (service == null || !service.asBinder().isBinderAlive()) {
                throw new DeadObjectException();
            }
            return service;
        }
    }

    private final class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (lock) {
                if (connection != this) {
                    return;
                }
                // The binder from bindService is taken as the service itself, unlike Play
                // services' BaseGmsClient, which first gets the service through a broker request
                // on that binder and only then calls onConnected.
                service = binder == null ? null : createServiceInterface(binder);
                state = service != null ? CONNECTED : DISCONNECTED;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isConnected()) {
                        if (connectionCallbacks != null) {
                            connectionCallbacks.onConnected(null);
                        }
                    } else if (failedListener != null) {
                        failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                if (connection != this) {
                    return;
                }
                service = null;
                state = CONNECTING;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectionCallbacks != null) {
                        connectionCallbacks.onConnectionSuspended(1);
                    }
                }
            });
        }
    }
}
