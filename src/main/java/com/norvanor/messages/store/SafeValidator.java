/*
 * Reads a boolean flag from remote configuration by key and turns any runtime exception from the
 * lookup into false, so callers get false instead of an exception.
 */
package com.norvanor.messages.store;

import com.norvanor.coreconfig.RemoteConfig;

public final class SafeValidator {
    private final RemoteConfig validator;

    public SafeValidator(RemoteConfig remoteConfig) {
        this.validator = remoteConfig;
    }

    public final boolean isValid(String key) {
        boolean result;
        try {
            result = this.validator.getBoolean(key);
        } catch (RuntimeException e) {
            result = false;
        }
        return result;
    }
}
