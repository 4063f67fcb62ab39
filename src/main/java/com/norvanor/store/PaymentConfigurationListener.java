/*
 * Receives the service layer's one-off paymentConfigurationResponse. It parses the response string
 * into PaymentController.paymentConfig and logs any empty or missing body. In each of those cases
 * it then unregisters itself from the connection and clears PaymentController.configListener, so
 * only one such reply is consumed.
 */
package com.norvanor.store;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.store.dataobjects.EnabledCarrierInfo;
import com.norvanor.store.dataobjects.PaymentConfig;

import org.json.JSONException;
import org.json.JSONObject;

final class PaymentConfigurationListener implements ConsumerListener {
    PaymentConfigurationListener() {
    }

    @Override
    public final void onClosed() {
    }

    @Override
    public final void onMessage(ServiceLayerMessage message) {
        // Messages of any other type are ignored, and the listener stays registered for them.
        if (message.type.equals("paymentConfigurationResponse")) {
            String responseBody;
            JSONObject payload = message.payload;
            if (payload.has("response")) {
                try {
                    responseBody = payload.getString("response");
                    // An empty string leaves PaymentController.paymentConfig unchanged, normally
                    // the empty config the controller's constructor set.
                    if (responseBody.length() > 0) {
                        PaymentController.paymentConfig = PaymentConfig.parse(payload.getString("response"), Alaskaki.getInstance(), EnabledCarrierInfo.StoreType.GOOG);
                    } else {
                        responseBody = "paymentConfigurationResponse received with ";
                        Logger.info(responseBody + "empty response body.");
                    }
                } catch (JSONException e) {
                    // A JSON error is only logged, and control still reaches the unregistering
                    // below.
                    Logger.error(e);
                }
            } else {
                responseBody = "paymentConfigurationResponse received with ";
                Logger.info(responseBody + "no response body.");
            }
            // Runs after a parsed, empty, missing or malformed body alike. The registered listener
            // held in PaymentController.configListener is removed, and the field is nulled so a
            // new controller will register a fresh listener.
            PaymentController.appState.repository.connection.removeConsumer(PaymentController.configListener);
            PaymentController.configListener = null;
        }
    }
}
