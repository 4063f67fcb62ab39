// Stand-in for the location-sharing SDK: a session holding the users being seen (by invite code) and the user's own shares; its events go to its listeners.
package com.briroto.android.a;

import com.briroto.android.b.b_2;
import com.briroto.android.b.h;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class n {
    private static final Pattern INVITE_CODE = Pattern.compile("\\b[A-Z0-9]{3,}-[A-Z0-9]{3,}\\b");

    final Events events = new Events();
    final Map<String, al> usersByCode = new LinkedHashMap<>();
    final Map<String, k> lookups = new LinkedHashMap<>();
    final al self = new al("self", "", true);
    final Users users = new Users();
    final Tickets tickets = new Tickets();
    boolean started = true;

    public void a(j listener) {
        events.add(listener);
    }

    public void b(j listener) {
        events.remove(listener);
    }

    public boolean c() {
        return started;
    }

    /** Stops the session: it takes no more updates. */
    public void stop() {
        started = false;
    }

    public long J() {
        return System.currentTimeMillis();
    }

    public Users v() {
        return users;
    }

    public Tickets w() {
        return tickets;
    }

    /** The invite codes found in a message's text, or null when it holds none. */
    public b_2<String> b(String text) {
        h<String> codes = new h<>();
        Matcher matcher = INVITE_CODE.matcher(text == null ? "" : text);
        while (matcher.find()) {
            codes.add(matcher.group());
        }
        return codes.isEmpty() ? null : codes;
    }

    /** Starts looking up an invite code; its lookup tells its listeners when the share arrives. */
    public k a(String code) {
        k lookup = lookups.get(code);
        if (lookup == null) {
            lookup = new k(code);
            lookups.put(code, lookup);
        }
        return lookup;
    }

    /** Accepts an invitation: the share it names, once known. */
    public af a(an invitation) {
        return users.c(invitation.code);
    }

    /** The users being seen, and the user of this device. */
    public class Users {
        public al a() {
            return self;
        }

        public al b(String code) {
            return usersByCode.get(code);
        }

        public af c(String code) {
            al user = usersByCode.get(code);
            return user == null ? null : user.f();
        }

        public al a(String id) {
            for (al user : usersByCode.values()) {
                if (user.id.equals(id)) {
                    return user;
                }
            }
            return null;
        }

        /** Starts following a user's updates. */
        public void a(al user) {
        }

        /** Stops following a user's updates. */
        public void b(al user) {
        }
    }

    /** The shares this device's user has sent. */
    public class Tickets {
        public boolean a() {
            return true;
        }

        public af b(String code) {
            for (af ticket : self.tickets) {
                if (ticket.code.equals(code)) {
                    return ticket;
                }
            }
            return null;
        }

        public h<af> b() {
            return self.tickets;
        }

        /** Opens a new share of this device's user that ends durationMillis from now. */
        public af a(long durationMillis) {
            af ticket = new af(java.util.UUID.randomUUID().toString(), self.id, J() + durationMillis);
            self.tickets.addFirst(ticket);
            return ticket;
        }

        /** Ends every share sent from here. */
        public void c() {
            for (af ticket : self.tickets) {
                ticket.x();
            }
        }
    }
}
