// Stand-in for the location-sharing SDK: a listener of a session, a share, or a monitor.
package com.briroto.android.core;

import com.briroto.android.events.EventListener;

public interface BrirotoListener extends EventListener {
}
