/*
 * Reads three integer settings from a Properties object under the keys port, groupPort and
 * adsPort, each falling back to a fixed default (2206, 2207, 2208) when its key is absent or not a
 * valid integer.
 */
package com.norvanor.ui.activities;

import java.io.Serializable;
import java.util.Properties;

public final class ServerPortConfig implements Serializable {
    /**
     * Must be set before any getter runs; a null value makes each getter throw
     * NullPointerException.
     */
    public Properties properties;

    public final int getPort() {
        String prop = this.properties.getProperty("port");
        if (prop != null) {
            try {
                // Text such as "80x" throws NumberFormatException, which is swallowed, and the
                // method returns 2206.
                return Integer.parseInt(prop);
            } catch (NumberFormatException e) {
            }
        }
        return 2206;
    }

    public final int getGroupPort() {
        String prop = this.properties.getProperty("groupPort");
        if (prop != null) {
            try {
                return Integer.parseInt(prop);
            } catch (NumberFormatException e) {
            }
        }
        return 2207;
    }

    public final int getAdsPort() {
        String prop = this.properties.getProperty("adsPort");
        if (prop != null) {
            try {
                return Integer.parseInt(prop);
            } catch (NumberFormatException e) {
            }
        }
        return 2208;
    }
}
