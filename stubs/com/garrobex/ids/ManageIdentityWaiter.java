// Stand-in for the identity kit's wait for a manage-identity screen: lets the worker go on when the screen is done.
package com.garrobex.ids;

import java.util.concurrent.CountDownLatch;

final class ManageIdentityWaiter {
    final RequestId requestId;
    private final CountDownLatch doneSignal;

    ManageIdentityWaiter(RequestId requestId, CountDownLatch doneSignal) {
        this.requestId = requestId;
        this.doneSignal = doneSignal;
    }

    void done() {
        doneSignal.countDown();
    }
}
