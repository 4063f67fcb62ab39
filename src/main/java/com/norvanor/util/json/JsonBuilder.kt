package com.norvanor.util.json

import org.json.JSONObject

/**
 * A facade class over a map of values, which can be converted into a
 * JSONObject.
 */
class JsonBuilder {

    /**
     * Map of accumulated values in the JSON facade
     */
    @JvmField
    val values: HashMap<String, Any> = HashMap()

    /**
     * Returns the current set of values accumulated thus far.
     *
     * @return the current set of values accumulated thus far
     */
    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        /*
         * As each key/value is placed in the output map, the result must be
         * valid JSON.
         */
        for ((key, value) in values) {
            // JSONObject.put throws JSONException for NaN or infinite numbers. Keys follow HashMap
            // iteration order, not insertion order.
            jsonObject.put(key, value)
        }
        return jsonObject
    }
}
