// Stand-in for the identity kit's request id: numbers the requests of the app.
package com.garrobex.ids;

import java.util.concurrent.atomic.AtomicInteger;

public final class RequestId {
    private static final AtomicInteger next = new AtomicInteger(1);
    private final int requestId;

    public RequestId() {
        this(next.getAndIncrement());
    }

    public RequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public String toString() {
        return String.valueOf(requestId);
    }
}
