// Stand-in for the identity kit's list of blocked requests: token types black-listed (type 1) or backed off (type 2), and the
// back-off after a server error.
package com.garrobex.ids;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class BlockedTokenList {
    static final long BACKOFF_MS = 30000L;

    private final Map<String, Long> blackList = new HashMap<>();
    private final Map<String, Long> backoffList = new HashMap<>();
    private long serverBackoffUntil;

    BlockedTokenList(List<String> blackListed, List<String> backedOff, String backoffConfig, long requestBackoffUntil) {
        for (String s : blackListed) {
            blackList.put(s, Long.MAX_VALUE);
        }
        serverBackoffUntil = requestBackoffUntil;
    }

    /** 0 when appliesTo is not in list type (1 black list, 2 back-off), else the error code. */
    synchronized int a(int requestId, int type, String appliesTo) {
        Long until = (type == 1 ? blackList : backoffList).get(appliesTo);
        if (until == null || until <= System.currentTimeMillis()) {
            return 0;
        }
        return type == 1 ? 50017 : 50150;
    }

    /** Puts appliesTo on list type for the back-off time. */
    synchronized void a(int requestId, int type, String appliesTo, int errorCode) {
        (type == 1 ? blackList : backoffList).put(appliesTo, type == 1 ? Long.MAX_VALUE : System.currentTimeMillis() + BACKOFF_MS);
    }

    /** Backs all requests off after a server error. */
    synchronized void a(int requestId, int httpStatus) {
        serverBackoffUntil = System.currentTimeMillis() + BACKOFF_MS;
    }

    /** 0, or the HTTP status to fail with while requests are backed off. */
    synchronized int b(int requestId) {
        return serverBackoffUntil > System.currentTimeMillis() ? 503 : 0;
    }

    /** Clears list type. */
    synchronized void a(int type) {
        (type == 1 ? blackList : backoffList).clear();
    }

    /** The server's back-off in seconds. */
    synchronized void setServerBackoff(String seconds) {
        try {
            serverBackoffUntil = System.currentTimeMillis() + Long.parseLong(seconds.trim()) * 1000;
        } catch (NumberFormatException e) {
            Ln.w("setServerBackoff - not a number: %s", seconds);
        }
    }
}
