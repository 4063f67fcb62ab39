package com.norvanor.util.directory;

import com.norvanor.Alaskaki;
import com.norvanor.chat.ApiClient;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * Asks the core for the PINs of directory users by their regIds. Callers register it as a
 * consumer of the primary data store while they are resumed; one lookup is open at a time, and a
 * new one replaces the callback of the last.
 */
public final class PinLookupHelper implements ConsumerListener {
    public interface PinLookupCallback {
        void onLookupComplete(boolean success, HashMap<Long, String> pins);

        /** Sent as the request's cookie, so the reply finds its lookup. */
        String getLookupId();
    }

    private PinLookupCallback callback;

    public void lookup(List<Long> regIds, PinLookupCallback callback) {
        this.callback = callback;
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.RequestPin(callback.getLookupId(), regIds));
    }

    @Override
    public void onMessage(ServiceLayerMessage message) {
        PinLookupCallback pending = this.callback;
        if (pending == null || !"requestPinResult".equals(message.type)
                || !pending.getLookupId().equals(message.payload.optString("cookie"))) {
            return;
        }
        this.callback = null;
        JSONArray found = message.payload.optJSONArray("pins");
        HashMap<Long, String> pins = new HashMap<>();
        if (found != null) {
            for (int i = 0; i < found.length(); i++) {
                JSONObject entry = found.optJSONObject(i);
                if (entry != null && !entry.optString("pin").isEmpty()) {
                    pins.put(entry.optLong("regId"), entry.optString("pin"));
                }
            }
        }
        pending.onLookupComplete(!pins.isEmpty(), pins);
    }

    @Override
    public void onClosed() {
        PinLookupCallback pending = this.callback;
        this.callback = null;
        if (pending != null) {
            pending.onLookupComplete(false, new HashMap<Long, String>());
        }
    }
}
