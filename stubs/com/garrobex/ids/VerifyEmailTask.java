// Stand-in for the identity kit's e-mail confirmation trigger. There is no identity server here to send the mail, so the
// request fails with "No Connection".
package com.garrobex.ids;


final class VerifyEmailTask implements Runnable {
    private final RequestId requestId;
    private final IFailureCallback failureCallback;

    VerifyEmailTask(RequestId requestId, Object context, IChallengeCallback challengeCallback, IFailureCallback failureCallback) {
        this.requestId = requestId;
        this.failureCallback = failureCallback;
    }

    @Override
    public void run() {
        Ln.w("VerifyEmailTask request_id=%s - no identity server", requestId);
        failureCallback.call(requestId.getRequestId(), 50503, IDS.IDS_INFO_CONN_FAIL);
    }
}
