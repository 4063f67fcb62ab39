// Stand-in for Play services' client service holder (no registry serves it): gives the bound service of
// a BaseServiceClient, once it is connected.
package com.elvefen.android.ads.internal;

import android.os.DeadObjectException;
import android.os.IInterface;

public interface ClientHolder<T extends IInterface> {
    /** Throws IllegalStateException when the client is not connected. */
    void ensureConnected();

    T getService() throws DeadObjectException;
}
