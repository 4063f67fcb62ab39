// Stand-in for the location-sharing SDK: one location share, running until its expiry time.
package com.briroto.android.core;

import java.util.ArrayList;
import java.util.List;

public class Briroto extends EventSource {
    private final long expireTime;
    private final List<Ticket> tickets = new ArrayList<>();
    private boolean completed;

    public Briroto(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List<Ticket> getTickets() {
        return tickets;
    }

    public boolean isActive() {
        return !completed && expireTime > System.currentTimeMillis();
    }

    public boolean isCompleted() {
        return completed;
    }

}
