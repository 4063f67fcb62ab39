// Stand-in for the location-sharing SDK: told of the session's events: the source, the kind (1 users, 2 invites, 3 and 4 tickets), what happened as bits, and the object.
package com.briroto.android.a;

public interface j {
    void a(n session, int type, int what, Object value);
}
