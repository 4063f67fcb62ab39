// Stand-in for the location-sharing SDK: applies a pushed update to a session. The update is JSON: the share's "code" and its user's "name", the share's "expires" (ms), and its new position "lat", "lng", "time" (ms), optional "speed" and "heading".
package com.briroto.android.a;

import com.briroto.android.b.i;

import org.json.JSONException;
import org.json.JSONObject;

public final class Updates {
    public static void apply(n session, String payload) {
        JSONObject update;
        try {
            update = new JSONObject(payload);
        } catch (JSONException e) {
            return;
        }
        String code = update.optString("code");
        if (code.isEmpty()) {
            return;
        }
        al user = session.usersByCode.get(code);
        boolean added = user == null;
        if (added) {
            user = new al(code, update.optString("name"), false);
            session.usersByCode.put(code, user);
        }
        af ticket = user.f();
        if (ticket == null) {
            ticket = new af(code, user.id, update.optLong("expires", Long.MAX_VALUE));
            user.tickets.addFirst(ticket);
        }
        if (update.has("lat") && update.has("lng")) {
            ticket.track.positions.add(new i(update.optLong("time", session.J()), update.optDouble("lat"),
                    update.optDouble("lng"), (float) update.optDouble("speed", Double.NaN),
                    (float) update.optDouble("heading", Double.NaN)));
            ticket.sequence++;
        }
        if (added) {
            // A new user: the session's listeners learn of it, and so does the lookup of its code.
            session.events.fire(session, 1, 0x2000, user);
            k lookup = session.lookups.get(code);
            if (lookup != null) {
                lookup.events.fire(session, 4, 2, ticket);
            }
        }
        // The share's position changed: its listeners, the user's and the session's are told.
        ticket.events.fire(session, 4, 0x10, ticket);
        user.events.fire(session, 1, 0x8000, user);
        session.events.fire(session, 1, 0x8000, user);
    }
}
