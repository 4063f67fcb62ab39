/*
 * Supplies a JsonSource whose toJson returns a new, empty JSONObject on each call.
 */
package com.elvefen.android.ads.internal;

import org.json.JSONObject;

@KeepAnnotation
public class EmptyJsonSource implements JsonSource {
    @Override
    public final JSONObject toJson() {
        return new JSONObject();
    }
}
