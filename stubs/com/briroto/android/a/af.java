// Stand-in for the location-sharing SDK: one share (ticket) of a user: its code, owner, recipients, expiry and track.
package com.briroto.android.a;

import com.briroto.android.b.h;

public class af {
    final String code;
    final String owner;
    final Events events = new Events();
    final ah track = new ah();
    final h<w> recipients = new h<>();
    long expireTime;
    int sequence;

    af(String code, String owner, long expireTime) {
        this.code = code;
        this.owner = owner;
        this.expireTime = expireTime;
    }

    public void a(j listener) {
        events.add(listener);
    }

    public void b(j listener) {
        events.remove(listener);
    }

    public String a() {
        return owner;
    }

    public String f() {
        return code;
    }

    public ah r() {
        return track;
    }

    public boolean i() {
        return expireTime > System.currentTimeMillis();
    }

    public long n() {
        return expireTime;
    }

    public h<w> k() {
        return recipients;
    }

    public int l() {
        return sequence;
    }

    /** Ends the share now. */
    public void x() {
        expireTime = Math.min(expireTime, System.currentTimeMillis());
    }
}
