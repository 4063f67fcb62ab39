/*
 * Obtains a remote AdLoaderBuilder through RemoteCreator. The superclass is given the
 * implementation class name, and createInterface turns the resulting binder into an
 * IAdLoaderBuilderCreator. newAdLoaderBuilder asks that creator for a builder and wraps the binder
 * it returns.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.ObjectWrapperHelper;
import com.elvefen.android.gms.dynamic.RemoteCreator;

@KeepAnnotation
public final class AdLoaderBuilderCreator extends RemoteCreator {
    public AdLoaderBuilderCreator() {
        super("com.elvefen.android.gms.ads2.AdLoaderBuilderCreatorImpl");
    }

    @Override
    protected final Object createInterface(IBinder iBinder) {
        return IAdLoaderBuilderCreator.Stub.asInterface(iBinder);
    }

    public final AdLoaderBuilder newAdLoaderBuilder(Context context, String str, AdOptionsParcel adOptions) {
        AdLoaderBuilder adLoaderBuilder = null;
        try {
            // The context is wrapped so it can cross the binder; str, the options and the fixed
            // integer are sent unchanged.
            adLoaderBuilder = AdLoaderBuilder.Stub.asInterface(((IAdLoaderBuilderCreator) getRemoteCreatorInstance(context)).createAdLoaderBuilder(ObjectWrapperHelper.wrap(context), str, adOptions, 10298000));
        } catch (RemoteException e) {
            // Both failure kinds are only logged as warnings, so the method falls through to
            // return null.
            AdErrorLog.warn("Could not create remote builder for AdLoader.", e);
        } catch (RemoteCreator.RemoteCreatorException e) {
            AdErrorLog.warn("Could not create remote builder for AdLoader.", e);
        }
        // Null whenever the creator lookup or the remote call failed, so callers must check before
        // use.
        return adLoaderBuilder;
    }
}
