// Stand-in for the location-sharing SDK: keeps listeners and tells each of them an event.
package com.briroto.android.core;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventSource {
    private final CopyOnWriteArrayList<BrirotoListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(BrirotoListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(BrirotoListener listener) {
        listeners.remove(listener);
    }

}
