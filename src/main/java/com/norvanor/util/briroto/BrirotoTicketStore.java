/*
 * Stores outgoing share tokens in a Briroto object tree, keyed by the id passed in
 * (BrirotoMessages passes a conversation URI), plus a guarded ticket lookup through the session
 * field, which must be set before getTicket returns anything. Each record is created holding an
 * "incoming" value and then given an "outgoing" token.
 */
package com.norvanor.util.briroto;

import com.briroto.android.a.af;
import com.briroto.android.a.n;
import com.briroto.android.b.c_2;
import com.briroto.android.b.o;

public final class BrirotoTicketStore implements c_2 {
    public n session = null;
    public o data = com.briroto.android.b.a_2.a(2);

    /**
     * Returns false only when an argument is null; a missing record is created first, and an
     * existing token is overwritten.
     */
    public final boolean setOutgoingToken(String userId, String token) {
        boolean stored = false;
        if (userId != null && token != null) {
            o user = this.data.a(userId);
            if (user == null) {
                user = com.briroto.android.b.a_2.a(2);
                user.a("incoming", com.briroto.android.b.a_2.a(1));
                this.data.a(userId, user);
            }
            user.a("outgoing", token);
            stored = true;
        }
        return stored;
    }

    public final boolean hasOutgoingToken(String userId) {
        return getOutgoingToken(userId) != null;
    }

    public final String getOutgoingToken(String userId) {
        String token = null;
        if (userId != null) {
            o user = this.data.a(userId);
            if (user != null) {
                user = user.a("outgoing");
                if (user != null) {
                    token = user.h();
                }
            }
        }
        return token;
    }

    public final af getTicket(String ticketId) {
        // Returns null unless ticketId and session are set and both session.c() and
        // session.w().a() are true.
        if (ticketId == null || this.session == null || !this.session.c() || !this.session.w().a()) {
            return null;
        }
        return this.session.w().b(ticketId);
    }

    /**
     * Acts on the first index whose b(index) equals key and then returns, so any later duplicates
     * are left in place; a null key throws.
     */
    public static void removeKey(o object, String key) {
        int index = 0;
        int size = object.c();
        while (index < size) {
            if (key.equals(object.b(index))) {
                object.c(index);
                return;
            }
            index++;
        }
    }
}
