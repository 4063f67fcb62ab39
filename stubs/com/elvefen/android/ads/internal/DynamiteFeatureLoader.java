// Stand-in for the Play services vision SDK's native feature loader (no registry serves it): loads a
// feature's remote instance from its dynamite module once, and releases it.
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.elvefen.android.gms.dynamite.DynamiteModule;

public abstract class DynamiteFeatureLoader {
    private static final String MODULE = "com.google.android.gms.vision.dynamite";

    private final Object lock = new Object();
    private Object remoteInstance;

    protected abstract Object createRemoteInstance(DynamiteModule module, Context context)
            throws RemoteException, DynamiteModule.LoadingException;

    protected abstract void release() throws RemoteException;

    /** Loads the remote instance if it is not loaded; false when the module cannot be had. */
    public final boolean load(Context context) {
        synchronized (lock) {
            if (remoteInstance == null) {
                try {
                    remoteInstance = createRemoteInstance(DynamiteModule.load(context, MODULE), context);
                } catch (DynamiteModule.LoadingException | RemoteException e) {
                    Log.e("Vision", "Error loading module " + MODULE, e);
                }
            }
            return remoteInstance != null;
        }
    }

    public final void releaseInstance() {
        synchronized (lock) {
            if (remoteInstance != null) {
                try {
                    release();
                } catch (RemoteException e) {
                    Log.e("Vision", "Could not release the remote instance", e);
                }
                remoteInstance = null;
            }
        }
    }

    protected final Object getRemoteInstance() {
        synchronized (lock) {
            return remoteInstance;
        }
    }
}
