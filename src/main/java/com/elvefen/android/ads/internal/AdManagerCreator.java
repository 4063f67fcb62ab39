/*
 * Creates remote AdManager instances. The superclass loads the named implementation, and
 * createInterface wraps its binder as AdManagerCreator2. newAdManager forwards the wrapped
 * context, sizes, ad unit id, options and type to it and wraps the binder that comes back.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.ObjectWrapperHelper;
import com.elvefen.android.gms.dynamic.RemoteCreator;

@KeepAnnotation
public class AdManagerCreator extends RemoteCreator {
    public AdManagerCreator() {
        super("com.elvefen.android.gms.ads2.AdManagerCreatorImpl");
    }

    @Override
    protected Object createInterface(IBinder binder) {
        return AdManagerCreator2.Stub.asInterface(binder);
    }

    public final AdManager newAdManager(Context context, AdSizeList adSizeList, String adUnitId, AdOptionsParcel adOptions, int type) {
        try {
            return AdManager.Stub.asInterface(((AdManagerCreator2) getRemoteCreatorInstance(context)).createAdManager(ObjectWrapperHelper.wrap(context), adSizeList, adUnitId, adOptions, 10298000, type));
        } catch (RemoteException | RemoteCreator.RemoteCreatorException e) {
            AdErrorLog.error("Could not create remote AdManager.", e);
            return null;
        }
    }
}
