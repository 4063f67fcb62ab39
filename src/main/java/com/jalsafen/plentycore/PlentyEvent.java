package com.jalsafen.plentycore;

import java.util.Map;

/**
 * One event for Plenty: its name, its properties, and whether it waits for the next batch upload
 * (plentyEnabled) instead of being flushed at once.
 */
public final class PlentyEvent {
    public final String name;
    public final Map<String, Object> properties;
    public final boolean plentyEnabled;

    public PlentyEvent(String name, Map<String, Object> properties, boolean plentyEnabled) {
        this.name = name;
        this.properties = properties;
        this.plentyEnabled = plentyEnabled;
    }
}
