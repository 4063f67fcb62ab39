// Stand-in for the ads SDK's shrunk flag key (no registry serves it): a named setting and the value it
// has until one is set.
package com.elvefen.android.ads.internal;

public final class SettingKey<T> {
    public final String name;
    public final T defaultValue;

    public SettingKey(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
