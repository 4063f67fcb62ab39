package com.norvanor;

import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayerConnection;
import com.norvanor.util.ObservableValue;
import com.google.common.base.Optional;

/**
 * Keeps the last setup error the service reported. The error stays until clearSetupError is
 * called; an absent value means no error.
 */
public final class SetupErrorListener implements ConsumerListener {
    public final ObservableValue<Optional<SetupState>> setupErrors = new ObservableValue<>(Optional.<SetupState>absent());

    public SetupErrorListener(ServiceLayerConnection service) {
        service.addConsumer(this);
    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        if ("setupError".equals(message.type)) {
            SetupState state = SetupState.fromString(message.payload.optString("error"));
            // NoError clears the error rather than reporting one.
            this.setupErrors.setValue(state == SetupState.NoError ? Optional.<SetupState>absent() : Optional.of(state));
        }
    }

    @Override
    public final void onClosed() {
    }

    public final void clearSetupError() {
        // Setting an equal value is silent, so observers hear only a real clear.
        this.setupErrors.setValue(Optional.<SetupState>absent());
    }
}
