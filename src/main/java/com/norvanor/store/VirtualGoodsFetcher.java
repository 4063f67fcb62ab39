/*
 * Fetches the virtual goods attachment list over the service layer and publishes it through the
 * attachmentItems observable. getAttachmentItems sends a request tagged with a random cookie and
 * registers responseListener. That listener waits for a virtualGoodsContent reply carrying the
 * same cookie, reads the JSON file named by the reply's path and stores its virtualGoods array.
 * The fetching and ready flags stop new requests while one is pending or after data has arrived,
 * and failed replies lead to a bounded number of retries.
 */
package com.norvanor.store;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.FileUtils;
import com.norvanor.util.ObservableValue;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGoodsFetcher {
    /**
     * Counts resends after failed replies. The listener stops retrying once this reaches 10.
     */
    public int attempts;
    /**
     * True from the moment a request is sent until a reply carrying its cookie arrives.
     */
    public boolean fetching;
    /**
     * Set after a successful reply or a parse error. While it is true, getAttachmentItems sends
     * nothing.
     */
    public boolean ready;
    /**
     * Marks the items as stale; BbmdsModel.getMessageStore then resets this fetcher in place.
     */
    public boolean dirty;
    private String cookie;
    /**
     * Starts as an empty array, so observers have a value before any reply arrives.
     */
    public final ObservableValue<JSONArray> attachmentItems = new ObservableValue<>(new JSONArray());

    /**
     * Returns the same observable without waiting for a reply. Callers see new data through its
     * listeners.
     */
    public final ObservableValue<JSONArray> getAttachmentItems() throws ObservableException {
        if (this.ready) {
            Logger.debug("attachmentItems is ready", VirtualGoodsFetcher.class, new Object[0]);
        } else if (!this.fetching) {
            // A new cookie per request means replies to an older request no longer match and are
            // ignored.
            this.cookie = UUID.randomUUID().toString();
            Alaskaki.getPrimaryDataStore().addConsumer(this.responseListener);
            Alaskaki.getDataModel().sendAttachmentsView(this.cookie);
            this.fetching = true;
        }
        return this.attachmentItems;
    }

    final ConsumerListener responseListener = new ConsumerListener() {
        @Override
        public final void onMessage(ServiceLayerMessage message) {
            try {
                // Both the message type and the cookie must match, so other service-layer traffic
                // and stale replies fall through untouched.
                if ("virtualGoodsContent".equals(message.type) && VirtualGoodsFetcher.this.cookie.equals(message.payload.get("cookie"))) {
                    VirtualGoodsFetcher.this.fetching = false;
                    Logger.debug("getting attachmentItems response", VirtualGoodsFetcher.class, new Object[0]);
                    JSONObject ventCmd = message.payload;
                    if ("Attachments".equals(ventCmd.get("type"))) {
                        String path = ventCmd.getString("path");
                        if (ventCmd.getString("result").equals("Failure")) {
                            Logger.warn("attachmentItems result failed", VirtualGoodsFetcher.class);
                            Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                            // Request the items again until the attempt limit is reached
                            if (VirtualGoodsFetcher.this.attempts < 10) {
                                // fetching is cleared so getAttachmentItems sends a new request
                                // with a new cookie. attempts is raised only after that resend,
                                // and starting from 0 this allows up to ten resends.
                                VirtualGoodsFetcher.this.fetching = false;
                                VirtualGoodsFetcher.this.getAttachmentItems();
                                VirtualGoodsFetcher.this.attempts++;
                            } else {
                                Logger.warn("attachmentItems reFetch reach the MAXIMUM_VG_ATTEMPT_TIMES", VirtualGoodsFetcher.class);
                            }
                            // ready stays false after a failure, including once retries run out,
                            // so a later getAttachmentItems call sends a new request.
                            VirtualGoodsFetcher.this.ready = false;
                        } else {
                            VirtualGoodsFetcher.this.ready = true;
                            // On success the items are read from the file at the reply's path, not
                            // from the message payload.
                            JSONObject contents = FileUtils.readJsonFile(path);
                            if (contents == null || !contents.has("virtualGoods")) {
                                // A null read result, or a file without virtualGoods, keeps the
                                // current array. Listeners are still notified, so observers learn
                                // the fetch has finished.
                                VirtualGoodsFetcher.this.attachmentItems.notifyListeners();
                                Logger.warn("fetching attachmentItems success but with empty attachment source", VirtualGoodsFetcher.class);
                            } else {
                                VirtualGoodsFetcher.this.attachmentItems.setValue(contents.optJSONArray("virtualGoods"));
                                Logger.info("fetching attachmentItems success with size %d", Integer.valueOf(VirtualGoodsFetcher.this.attachmentItems.get().length()), VirtualGoodsFetcher.class);
                            }
                            Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error ends the fetch as if it succeeded with no data. The listener is
                // removed, ready is set, and observers are notified with the existing array.
                Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                Logger.error(e);
                Logger.info("Error trying to parse virtualGoodsContent, returning empty list and marking data ready");
                VirtualGoodsFetcher.this.ready = true;
                VirtualGoodsFetcher.this.attachmentItems.notifyListeners();
            }
        }

        @Override
        public final void onClosed() {
        }
    };
}
