// Stand-in for the identity kit's challenge listener: holds the callbacks of the sign-in screen that is open.
package com.garrobex.ids;

final class ChallengeListener {
    private static IChallengeCallback current;
    private static IFailureCallback currentFailure;

    private ChallengeListener() {
    }

    static synchronized void start(Object context, IChallengeCallback callback, IFailureCallback failureCallback) {
        current = callback;
        currentFailure = failureCallback;
    }

    /** Called by the sign-in screen when it ends: info is null on success, else the failure. */
    static void finish(int requestId, int result, String info) {
        IChallengeCallback callback;
        IFailureCallback failure;
        synchronized (ChallengeListener.class) {
            callback = current;
            failure = currentFailure;
            current = null;
            currentFailure = null;
        }
        if (info == null && callback != null) {
            callback.call(requestId, result);
        } else if (info != null && failure != null) {
            failure.call(requestId, result, info);
        }
    }
}
