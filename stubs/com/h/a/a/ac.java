// Stand-in for the alternate map library (not served here): something drawn over the map.
package com.h.a.a;

public abstract class ac {
    /** Told when an overlay's focus changes, e.g. an item is tapped. */
    public interface a_2 {
        void a();
    }
}
