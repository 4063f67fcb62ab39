/*
 * A ServiceLayer that does no work: lifecycle calls are empty, authentication reports UNKNOWN and
 * availability false, and the value getters hand out observable values created once with default
 * contents.
 */
package com.norvanor.nativeservice;

import com.norvanor.async.Value;
import com.norvanor.util.ObservableValue;

public class DefaultServiceLayer implements ServiceLayer {
    /**
     * Shared by all three connection getters, so primary, secondary and tertiary callers get the
     * same object.
     */
    private DelegatingConnection connection;
    /**
     * Each value is built once per instance, so repeated getter calls return the same observable;
     * defaults are empty credentials, a CONNECTED snapshot and not ready.
     */
    private final Value<BbidCredentials> credentials = new ObservableValue<>(new BbidCredentials());
    private final Value<ConnectionSnapshot> connectionStatus = new ObservableValue<>(new ConnectionSnapshot());
    private final Value<Boolean> readyState = new ObservableValue<>(Boolean.FALSE);

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final ServiceLayerConnection getConnection() {
        return this.connection;
    }

    @Override
    public final ServiceLayerConnection getSecondaryConnection() {
        return this.connection;
    }

    @Override
    public final ServiceLayerConnection getTertiaryConnection() {
        return this.connection;
    }

    @Override
    public final Value<BbidCredentials> getBbidCredentials() {
        return this.credentials;
    }

    @Override
    public final Value<ConnectionSnapshot> getConnectionStatus() {
        return this.connectionStatus;
    }

    @Override
    public final AuthState getAuthState() {
        return AuthState.UNKNOWN;
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final Value<Boolean> getReadyState() {
        return this.readyState;
    }

    @Override
    public final void refresh() {
    }
}
