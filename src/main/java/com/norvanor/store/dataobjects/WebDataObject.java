/*
 * Base type for store data objects, with static helpers that read fields with fallbacks from
 * either an org.json JSONObject or a Gson JsonElement. Subclasses implement parseJson.
 * getObjectList creates each list element by reflection and calls that hook, while the Gson
 * helpers serve the custom deserializers.
 */
package com.norvanor.store.dataobjects;

import com.norvanor.log.Logger;
import com.norvanor.util.JsonUtils;
import com.google.common.collect.Lists;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class WebDataObject {

    /**
     * Returns defaultResult when json is null or the key is absent or JSON null; otherwise
     * optString converts the value to text, e.g. 5 gives "5".
     */
    protected static String getOptString(JSONObject json, String key, String defaultResult) {
        String result = defaultResult;
        if (json != null && !json.isNull(key)) {
            result = json.optString(key, defaultResult);
        }
        return result;
    }

    /**
     * Fills this object from json and returns the object to use, which getObjectList casts to the
     * element type.
     */
    public abstract WebDataObject parseJson(JSONObject json);

    /**
     * fetches string content from an element by attemping to safely cast it
     */
    public static String getJsonString(JsonElement jsonElement, String key, String fallback) {
        String value = fallback;
        // getAsJsonObject throws if jsonElement is not a JSON object, so callers must pass an
        // object element.
        JsonObject ele = jsonElement.getAsJsonObject();
        if (ele != null && ele.has(key)) {
            JsonElement v = ele.get(key);
            if (!(v instanceof JsonNull)) {
                // Only JSON null falls back; an object value here makes getAsString throw.
                value = v.getAsString();
            }
        }
        return value;
    }

    /**
     * fetches boolean content from an element by attemping to safely cast it
     */
    public static boolean getJsonBoolean(JsonElement jsonElement, String key, boolean fallback) {
        boolean value = fallback;
        JsonObject ele = jsonElement.getAsJsonObject();
        if (ele != null && ele.has(key)) {
            JsonElement v = ele.get(key);
            if (!(v instanceof JsonNull)) {
                value = v.getAsBoolean();
            }
        }
        return value;
    }

    /**
     * fetches a specific object from an element by attempting to safely cast it
     */
    public static <T> T getJsonObject(JsonElement jsonElement, String key, Type klass, T fallback,
                                      JsonDeserializationContext context) {
        // Only ClassCastException is caught, and that case keeps the fallback; any other
        // deserialization failure propagates to the caller.
        T newObject = fallback;

        JsonObject ele = jsonElement.getAsJsonObject();
        if (ele != null && ele.has(key) && !(ele.get(key) instanceof JsonNull)) {
            try {
                newObject = context.deserialize(ele.getAsJsonObject().get(key), klass);
            } catch (ClassCastException e) {
                Logger.error(e, "unable safe casting Json Object");
            }
        }

        return newObject;
    }

    /**
     * json must be non-null. Array entries that are not objects are skipped, and items whose
     * creation or parse throws are logged and skipped, so [{a}, 3, {b}] yields at most two items.
     * clazz needs a no-argument constructor reachable through newInstance.
     */
    public static <T extends WebDataObject> List<T> getObjectList(Class<T> clazz, String name, JSONObject json) {
        JSONArray array = json.optJSONArray(name);
        final int length = array != null ? array.length() : 0;
        List<T> list = new ArrayList<T>(length);
        for (int i = 0; i < length; i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                T webDataItem = clazz.newInstance();
                list.add((T) webDataItem.parseJson(item));

            } catch (Exception e) {
                Logger.error(e, "Unable to create list " + name);
            }
        }
        return list;
    }

    /**
     * An absent or non-array key gives an empty list; json must be non-null.
     */
    public static List<String> getStringList(String name, JSONObject json) {
        List<String> list = new ArrayList<String>();
        JSONArray array = json.optJSONArray(name);
        if (array != null) {
            list = Lists.newArrayList(JsonUtils.toStringArray(array));
        }
        return list;
    }

}
