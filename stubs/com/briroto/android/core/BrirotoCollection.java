// Stand-in for the location-sharing SDK: the session's shares; it accepts a share that has not expired at the time asked.
package com.briroto.android.core;

import com.briroto.android.lib.BrirotoFilter;

import java.util.ArrayList;
import java.util.List;

public class BrirotoCollection implements BrirotoFilter {
    private final List<Briroto> glympses = new ArrayList<>();
    private boolean enabled = true;

    public List<Briroto> getGlympses() {
        return glympses;
    }

    public boolean isEnabled() {
        return enabled;
    }


    @Override
    public boolean accepts(Briroto briroto, long time) {
        return briroto.getExpireTime() > time;
    }
}
