// Stand-in for the location-sharing SDK: the session of the app, with its hardware layer.
package com.briroto.android.lib;

import com.briroto.android.core.BrirotoSession;
import com.briroto.android.hal.BrirotoPlatformUtils;

public class BrirotoApp extends BrirotoSession {
    private final Hal hal;

    public BrirotoApp(BrirotoPlatformUtils platformUtils) {
        this.hal = new Hal(platformUtils);
    }

    public Hal getHal() {
        return hal;
    }

    public static class Hal {
        private final BrirotoPlatformUtils platformUtils;

        Hal(BrirotoPlatformUtils platformUtils) {
            this.platformUtils = platformUtils;
        }

        public BrirotoPlatformUtils getPlatformUtils() {
            return platformUtils;
        }
    }
}
