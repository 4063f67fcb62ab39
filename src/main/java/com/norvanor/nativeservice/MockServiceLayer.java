/*
 * ServiceLayer that fakes a connected, fully credentialed session with no backend: connections
 * report CONNECTED and discard all traffic, and credentials come back filled with fixed strings
 * marked as fetched successfully. Unlike DefaultServiceLayer, every getter builds a new object on
 * each call, so two calls never share an observable value or a connection.
 */
package com.norvanor.nativeservice;

import com.bbm.ap.PlatformIds;
import com.norvanor.async.Value;
import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;

public final class MockServiceLayer implements ServiceLayer {
    @Override
    public final void start() {
        Logger.verbose("MockServiceLayer start");
    }

    @Override
    public final void stop() {
        Logger.verbose("MockServiceLayer stop");
    }

    @Override
    public final ServiceLayerConnection getConnection() {
        return new MockConnection();
    }

    @Override
    public final ServiceLayerConnection getSecondaryConnection() {
        return new MockConnection();
    }

    @Override
    public final ServiceLayerConnection getTertiaryConnection() {
        return new MockConnection();
    }

    @Override
    public final Value<ConnectionSnapshot> getConnectionStatus() {
        return new ObservableValue<>(new ConnectionSnapshot());
    }

    @Override
    public final Value<BbidCredentials> getBbidCredentials() {
        // All three states are marked GET_SUCCESS, so the resulting credentials have properties,
        // token and pin known; isComplete then depends only on the data model's UPIN flags.
        PlatformIds.BbidPropertiesState bbidPropertiesState = new PlatformIds.BbidPropertiesState();
        bbidPropertiesState.username = "username";
        bbidPropertiesState.ecoid = "ecoid";
        bbidPropertiesState.screenname = "screenname";
        bbidPropertiesState.firstname = "firstname";
        bbidPropertiesState.lastname = "lastname";
        bbidPropertiesState.getter_state = PlatformIds.GETTER_STATE.GET_SUCCESS;
        PlatformIds.BbmTokenState bbmTokenState = new PlatformIds.BbmTokenState();
        bbmTokenState.value = "tokenValue";
        bbmTokenState.getter_state = PlatformIds.GETTER_STATE.GET_SUCCESS;
        PlatformIds.PinState pinState = new PlatformIds.PinState();
        pinState.pin = "123456";
        pinState.getter_state = PlatformIds.GETTER_STATE.GET_SUCCESS;
        return new ObservableValue<>(new BbidCredentials(bbidPropertiesState, bbmTokenState, pinState));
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
        // Reports not ready, consistent with isAvailable returning false.
        return new ObservableValue<>(Boolean.FALSE);
    }

    @Override
    public final void refresh() {
    }

    /**
     * Connection that reports CONNECTED while ignoring consumers and dropping every message, so no
     * consumer ever receives anything.
     */
    final class MockConnection implements ServiceLayerConnection {
        @Override
        public final void addConsumer(ConsumerListener consumer) {
        }

        @Override
        public final ConnectionState getState() {
            return ConnectionState.CONNECTED;
        }

        @Override
        public final void removeConsumer(ConsumerListener consumer) {
        }

        @Override
        public final void sendMessage(ServiceLayerMessage message) {
        }
    }
}
