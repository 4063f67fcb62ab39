/*
 * Dagger factory that builds a new SafeValidator on each get call, asking the injected provider
 * for a RemoteConfig every time.
 */
package com.norvanor.messages.store;

import com.norvanor.coreconfig.RemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SafeValidatorFactory implements Factory<SafeValidator> {
    private final Provider<RemoteConfig> provider;

    @Override
    public final SafeValidator get() {
        return new SafeValidator(this.provider.get());
    }

    private SafeValidatorFactory(Provider<RemoteConfig> provider) {
        // This null check runs only when the JVM has assertions enabled; otherwise a null provider
        // fails later, in get.
        assert provider != null;
        this.provider = provider;
    }

    public static Factory<SafeValidator> create(Provider<RemoteConfig> provider) {
        return new SafeValidatorFactory(provider);
    }
}
