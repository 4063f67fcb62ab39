// Stand-in for the identity kit's manage-identity start: opens the edit screen for the signed-in account on the main thread.
package com.garrobex.ids;

import android.content.Context;

final class ManageIdentityTask implements Runnable {
    private final RequestId requestId;
    private final IManageIdentityCallback callback;
    private final IFailureCallback failureCallback;
    private final ManageIdentityWaiter waiter;

    ManageIdentityTask(RequestId requestId, IManageIdentityCallback callback, IFailureCallback failureCallback, ManageIdentityWaiter waiter) {
        this.requestId = requestId;
        this.callback = callback;
        this.failureCallback = failureCallback;
        this.waiter = waiter;
    }

    @Override
    public void run() {
        ManageIdentityListener.register(requestId, callback, failureCallback, waiter);
        BBIDStorage storage = IDS.getStorage();
        Context context = IDS.activityContext != null ? IDS.activityContext : IDS.context;
        EditActivity.startEditView(context, requestId, IDS.baseUri, storage.clientId, storage.getAppGuid(), IDS.redirectUri,
                storage.getClientNonce(), storage.getServerEntropy(), storage.getRefreshToken(), IDS.userAgent);
    }
}
