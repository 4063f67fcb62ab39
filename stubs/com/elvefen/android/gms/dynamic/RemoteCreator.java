// Stand-in for Play services' RemoteCreator (no registry serves it): creates objects inside the
// Play services package. There is no Play services package here, so every creation fails.
package com.elvefen.android.gms.dynamic;

import android.content.Context;
import android.os.IBinder;

public abstract class RemoteCreator {
    private final String className;

    protected RemoteCreator(String className) {
        this.className = className;
    }

    protected abstract Object createInterface(IBinder binder);

    protected final Object getRemoteCreatorInstance(Context context) throws RemoteCreatorException {
        throw new RemoteCreatorException("Could not load creator " + className + ": Google Play services is missing");
    }

    public static class RemoteCreatorException extends Exception {
        public RemoteCreatorException(String message) {
            super(message);
        }
    }
}
