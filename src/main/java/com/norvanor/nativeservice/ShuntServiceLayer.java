/*
 * Puts three ShuntProtocolConnection instances to the same host behind the ServiceLayer interface,
 * with start() connecting all three and stop() disconnecting them. The credentials, connection
 * snapshot and ready state are observable values created with defaults, and no method in this
 * class changes them. Auth state and availability are fixed answers, and reset, initialize and
 * refresh do nothing.
 */
package com.norvanor.nativeservice;

import com.norvanor.async.Value;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;

public final class ShuntServiceLayer implements ServiceLayer {
    private final ShuntProtocolConnection primaryConnection;
    private final ShuntProtocolConnection secondaryConnection;
    private final ShuntProtocolConnection tertiaryConnection;
    private final Value<BbidCredentials> bbidCredentials;
    private final Value<ConnectionSnapshot> connectionSnapshot;
    private final Value<Boolean> readyState;

    /**
     * Ports map by position: the fourth argument goes to the primary connection, the second to the
     * secondary, the third to the tertiary.
     */
    public ShuntServiceLayer(String host, int provPort, int portDelta, int namePort) {
        this.bbidCredentials = new ObservableValue<>(new BbidCredentials());
        this.connectionSnapshot = new ObservableValue<>(new ConnectionSnapshot());
        // Starts false, and no method here sets it again.
        this.readyState = new ObservableValue<>(Boolean.valueOf(false));
        this.primaryConnection = new ShuntProtocolConnection(host, namePort);
        this.secondaryConnection = new ShuntProtocolConnection(host, provPort);
        this.tertiaryConnection = new ShuntProtocolConnection(host, portDelta);
    }

    @Override
    public final ServiceLayerConnection getConnection() {
        return this.primaryConnection;
    }

    @Override
    public final ServiceLayerConnection getTertiaryConnection() {
        return this.tertiaryConnection;
    }

    @Override
    public final ServiceLayerConnection getSecondaryConnection() {
        return this.secondaryConnection;
    }

    @Override
    public final Value<ConnectionSnapshot> getConnectionStatus() {
        return this.connectionSnapshot;
    }

    @Override
    public final AuthState getAuthState() {
        // Always UNKNOWN, whatever state the connections are in.
        return AuthState.UNKNOWN;
    }

    @Override
    public final Value<Boolean> getReadyState() {
        return this.readyState;
    }

    @Override
    public final void start() {
        Logger.debug("ShuntServiceLayer start");
        // Each connect() sets CONNECTING at once and opens its socket in the background, so the
        // three connections are opened concurrently.
        this.primaryConnection.connect();
        this.secondaryConnection.connect();
        this.tertiaryConnection.connect();
    }

    @Override
    public final void stop() {
        Logger.debug("ShuntServiceLayer stop");
        // The secondary connection is stopped first, then the primary, then the tertiary; each
        // call only flags and interrupts its threads.
        this.secondaryConnection.disconnect();
        this.primaryConnection.disconnect();
        this.tertiaryConnection.disconnect();
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void initialize() {
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final Value<BbidCredentials> getBbidCredentials() {
        return this.bbidCredentials;
    }

    @Override
    public final boolean isAvailable() {
        // Always false, even while the connections are up.
        return false;
    }
}
