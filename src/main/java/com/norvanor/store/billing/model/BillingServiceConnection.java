/*
 * Finishes the billing helper's setup once the platform reports the service as bound. It stores
 * the service interface on the helper, then checks API version 3 support, first for in-app items
 * and then for subscriptions. The result goes to the optional listener. setupDone is set only
 * after the in-app check returns 0, and a helper that is already disposed stops all of this work.
 */
package com.norvanor.store.billing.model;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.norvanor.log.Logger;

/**
 * Finishes the helper's setup once the billing service is bound: in-app billing must be
 * supported; subscriptions are noted as supported or not.
 */
final class BillingServiceConnection implements ServiceConnection {
    private final InAppBillingHelper helper;
    private final InAppBillingHelper.SetupFinishedListener listener;

    BillingServiceConnection(InAppBillingHelper helper, InAppBillingHelper.SetupFinishedListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // A connection that arrives after disposal is ignored, so the helper's service field stays
        // untouched.
        if (helper.disposed) {
            return;
        }
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        String packageName = helper.context.getPackageName();
        try {
            int response = helper.service.isBillingSupported(3, packageName, "inapp");
            // A non-zero answer ends setup with setupDone still false, although the service
            // reference is already on the helper.
            if (response != 0) {
                if (listener != null) {
                    listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
                }
                helper.subscriptionsSupported = false;
                return;
            }
            // Subscription support is optional: a non-zero answer only clears the flag and setup
            // still succeeds.
            helper.subscriptionsSupported = helper.service.isBillingSupported(3, packageName, "subs") == 0;
            helper.setupDone = true;
            if (listener != null) {
                listener.onSetupFinished(new BillingResult(0, "Setup successful."));
            }
        } catch (RemoteException e) {
            Logger.error(e);
            if (listener != null) {
                // -1001 reports the remote failure to the listener, and setupDone stays false.
                listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the service reference is dropped; setupDone and subscriptionsSupported keep their
        // values.
        helper.service = null;
    }
}
