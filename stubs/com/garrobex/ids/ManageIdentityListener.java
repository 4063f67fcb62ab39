// Stand-in for the identity kit's manage-identity results: hands the edit screen's outcome to the waiting request.
package com.garrobex.ids;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

final class ManageIdentityListener {
    private static final Map<Integer, Object[]> pending = new HashMap<>();

    private ManageIdentityListener() {
    }

    static synchronized void register(RequestId requestId, IManageIdentityCallback callback, IFailureCallback failureCallback, ManageIdentityWaiter waiter) {
        pending.put(requestId.getRequestId(), new Object[] {callback, failureCallback, waiter});
    }

    private static synchronized Object[] take(RequestId requestId) {
        return pending.remove(requestId.getRequestId());
    }

    static void manageIdentitySucceeded(Activity activity, RequestId requestId, int result) {
        Object[] p = take(requestId);
        if (p != null) {
            ((IManageIdentityCallback) p[0]).call(requestId.getRequestId(), result);
            ((ManageIdentityWaiter) p[2]).done();
        }
    }

    static void manageIdentityFailed(Activity activity, RequestId requestId, int result, String info) {
        Object[] p = take(requestId);
        if (p != null) {
            ((IFailureCallback) p[1]).call(requestId.getRequestId(), result, info);
            ((ManageIdentityWaiter) p[2]).done();
        }
    }
}
