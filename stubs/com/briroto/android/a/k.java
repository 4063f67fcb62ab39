// Stand-in for the location-sharing SDK: the lookup of an invite code, telling its listeners when the share arrives.
package com.briroto.android.a;

public class k {
    final String code;
    final Events events = new Events();

    k(String code) {
        this.code = code;
    }

    public void a(j listener) {
        events.add(listener);
    }
}
