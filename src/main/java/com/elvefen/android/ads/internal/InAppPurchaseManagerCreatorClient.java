/*
 * Obtains an InAppPurchaseManager for an Activity through a RemoteCreator. createInterface adapts
 * the loaded binder to InAppPurchaseManagerCreator. createPurchaseManager wraps the activity, asks
 * that creator for a manager binder and adapts it in turn. A failure in the remote call or in
 * loading the creator is logged and returns null, so callers must handle null.
 */
package com.elvefen.android.ads.internal;

import android.app.Activity;
import android.os.IBinder;
import android.os.RemoteException;

import com.elvefen.android.gms.dynamic.IObjectWrapper;
import com.elvefen.android.gms.dynamic.ObjectWrapperHelper;
import com.elvefen.android.gms.dynamic.RemoteCreator;

@KeepAnnotation
public final class InAppPurchaseManagerCreatorClient extends RemoteCreator {

	@Override
	protected final Object createInterface(IBinder remote) {
		return InAppPurchaseManagerCreator.Stub.asInterface(remote);
	}

	public InAppPurchaseManagerCreatorClient() {
		// Implementation class name handed to RemoteCreator.
		super("com.elvefen.android.gms.ads2.InAppPurchaseManagerCreatorImpl");
	}

	public final InAppPurchaseManager createPurchaseManager(Activity activity) {
		try {
			IObjectWrapper wrapper = ObjectWrapperHelper.wrap(activity);
			// The cast relies on createInterface above, which yields an
			// InAppPurchaseManagerCreator for the loaded binder.
			IBinder binder = ((InAppPurchaseManagerCreator) getRemoteCreatorInstance(activity))
					.createPurchaseManager(wrapper);

			return InAppPurchaseManager.Stub.asInterface(binder);
		} catch (RemoteException localRemoteException) {
			AdErrorLog.warn("Could not create remote InAppPurchaseManager.",
					localRemoteException);
		} catch (RemoteCreator.RemoteCreatorException creatorException) {
			AdErrorLog.warn("Could not create remote InAppPurchaseManager.",
					creatorException);
		}
		return null;
	}
}
