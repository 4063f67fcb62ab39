/*
 * A Setting backed by a JSON object that holds "name" and "value" keys, plus a three-valued state.
 * Copies share the same JSONObject until mergeData replaces it, and equality and hashing use only
 * the data.
 */
package com.norvanor.util;

import com.norvanor.data.settings.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSetting implements Setting {
    public JSONObject data = new JSONObject();
    /**
     * Starts as MAYBE and takes no part in equals or hashCode.
     */
    public TriState state = TriState.MAYBE;

    public JsonSetting() {
    }

    @Override
    public final String getName() {
        return this.data.optString("name");
    }

    @Override
    public final TriState getState() {
        return this.state;
    }

    @Override
    public final void setState(TriState state) {
        this.state = state;
    }

    @Override
    public final Setting copy() {
        return new JsonSetting(this);
    }

    public final JSONObject getData() {
        return this.data;
    }

    /**
     * A missing or non-object "value" yields a fresh empty object that is not stored back into
     * data.
     */
    public final JSONObject getValue() {
        JSONObject aValue = this.data.optJSONObject("value");
        return aValue == null ? new JSONObject() : aValue;
    }

    /**
     * Shares the data reference, so edits to the copy's JSON show in the original.
     */
    private JsonSetting(JsonSetting js) {
        this.data = js.data;
        this.state = js.state;
    }

    @Override
    public final void mergeData(JSONObject json) {
        this.data = JsonUtils.mergeJson(json, this.data);
    }

    @Override
    public int hashCode() {
        int hashCode;
        // Gives 31 plus the data's hash; org.json.JSONObject keeps Object's identity equals and
        // hashCode, so settings match only when they hold the same data object, as a copy does.
        int i = 1 * 31;
        if (this.data == null) {
            hashCode = 0;
        } else {
            hashCode = this.data.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        JsonSetting other = (JsonSetting) object;
        if (this.data == null) {
            return other.data == null;
        }
        return this.data.equals(other.data);
    }

    /**
     * Reads "value" as a string and parses it: a missing key falls back to "{}" and gives an empty
     * object, and unparseable text also gives an empty object.
     */
    public final JSONObject parseValue() {
        try {
            return new JSONObject(this.data.optString("value", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
