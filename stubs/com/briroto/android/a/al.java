// Stand-in for the location-sharing SDK: a user whose shares are seen: name, latest position and shares, newest first.
package com.briroto.android.a;

import com.briroto.android.b.h;
import com.briroto.android.b.i;

public class al {
    final String id;
    final boolean self;
    final Events events = new Events();
    final h<af> tickets = new h<>();
    String name;

    al(String id, String name, boolean self) {
        this.id = id;
        this.name = name;
        this.self = self;
    }

    public void a(j listener) {
        events.add(listener);
    }

    public void b(j listener) {
        events.remove(listener);
    }

    public String a() {
        return id;
    }

    public boolean b() {
        return self;
    }

    public String c() {
        return name;
    }

    /** The latest position of the user's current share, or null when none has arrived. */
    public i e() {
        af ticket = f();
        return ticket == null || ticket.track.positions.isEmpty() ? null : ticket.track.positions.getLast();
    }

    public af f() {
        return tickets.isEmpty() ? null : tickets.getFirst();
    }

    public h<af> h() {
        return tickets;
    }
}
