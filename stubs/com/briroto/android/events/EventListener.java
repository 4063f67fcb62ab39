// Stand-in for the location-sharing SDK: receives the SDK's events, each a type and a bit set of what happened.
package com.briroto.android.events;

import com.briroto.android.core.BrirotoSession;

public interface EventListener {
    void onEvent(BrirotoSession source, int type, int what, Object extra);
}
