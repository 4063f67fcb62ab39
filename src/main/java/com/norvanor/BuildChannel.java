package com.norvanor;

/**
 * The channel a build is made for; value is the channel's name.
 */
public enum BuildChannel {
    DEBUG("debug"),
    MASTER("master"),
    BETA("beta");

    public final String value;

    BuildChannel(String value) {
        this.value = value;
    }
}
