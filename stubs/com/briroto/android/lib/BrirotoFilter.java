// Stand-in for the location-sharing SDK: decides whether a share counts at a given time.
package com.briroto.android.lib;

import com.briroto.android.core.Briroto;

public interface BrirotoFilter {
    boolean accepts(Briroto briroto, long time);
}
