// Stand-in for the location-sharing SDK: the listeners of one object, each told of its events.
package com.briroto.android.a;

import java.util.concurrent.CopyOnWriteArrayList;

class Events {
    private final CopyOnWriteArrayList<j> listeners = new CopyOnWriteArrayList<>();

    void add(j listener) {
        listeners.addIfAbsent(listener);
    }

    void remove(j listener) {
        listeners.remove(listener);
    }

    void fire(n session, int type, int what, Object value) {
        for (j listener : listeners) {
            listener.a(session, type, what, value);
        }
    }
}
