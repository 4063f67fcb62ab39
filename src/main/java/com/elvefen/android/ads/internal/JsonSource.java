/*
 * Anything that can describe itself as a JSONObject, as EmptyJsonSource does.
 */
package com.elvefen.android.ads.internal;

import org.json.JSONObject;

public interface JsonSource {
    JSONObject toJson();
}
