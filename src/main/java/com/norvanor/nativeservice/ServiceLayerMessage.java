/*
 * Message with final fields in one of two forms: binary, with a topic and raw bytes, or JSON, with
 * a type and an object payload. JSON messages parse from and serialize to a single-key object
 * whose key is the type.
 */
package com.norvanor.nativeservice;

import com.google.common.base.Preconditions;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceLayerMessage {
    /**
     * One shared instance used by every message without its own payload, including all binary
     * ones.
     */
    private static final JSONObject EMPTY_PAYLOAD = new JSONObject();
    public final byte[] data;
    public final JSONObject payload;
    public final String topic;
    public final String type;

    public ServiceLayerMessage(String topic, byte[] data) {
        this.topic = topic;
        this.data = data;
        this.type = "";
        this.payload = EMPTY_PAYLOAD;
    }

    public ServiceLayerMessage(String type, JSONObject payload) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(payload);
        this.type = type;
        this.payload = payload;
        this.topic = null;
        this.data = null;
    }

    @Override
    public final String toString() {
        return toJson().toString();
    }

    public ServiceLayerMessage(JSONObject json) throws JSONException {
        Preconditions.checkNotNull(json);
        Iterator<String> typeIter = json.keys();
        // Exactly one key is accepted: e.g. {"ping":{"id":1}} gives type ping and payload
        // {"id":1}; zero or two keys throw IllegalArgumentException.
        Preconditions.checkArgument(typeIter.hasNext(), "JSON object has 0 keys, should be 1.");
        this.type = typeIter.next();
        Preconditions.checkArgument(!typeIter.hasNext(), "JSON object has more then 1 key.");
        JSONObject parsedPayload;
        try {
            parsedPayload = json.getJSONObject(this.type);
        } catch (JSONException exception) {
            // "goAway" may come without an object payload
            if (this.type.equals("goAway")) {
                parsedPayload = EMPTY_PAYLOAD;
            } else {
                throw exception;
            }
        }
        this.payload = parsedPayload;
        this.topic = null;
        this.data = null;
    }

    public final boolean hasBinaryData() {
        return this.data != null;
    }

    /**
     * Rebuilds the single-key form; a binary message yields an empty type mapped to an empty
     * object, without its topic or data. JSONException is rethrown as IllegalStateException.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(this.type, this.payload);
            return json;
        } catch (JSONException exception) {
            throw new IllegalStateException(exception);
        }
    }
}
