/*
 * Reads two content timestamps from a JSON object, after the fields that WebBundle.populate fills.
 * Both populate and parseJson route to parseFields, so either entry point gives the same result.
 */
package com.norvanor.store.dataobjects;

import org.json.JSONObject;

public final class ContentTimestamps extends WebBundle {
    public long newContentTs;
    public long updatedContentTs;

    @Override
    public final WebBundle populate(JSONObject jsonObject) {
        return parseFields(jsonObject);
    }

    @Override
    public final WebDataObject parseJson(JSONObject jsonObject) {
        return parseFields(jsonObject);
    }

    public final ContentTimestamps parseFields(JSONObject jsonObject) {
        // Calls the superclass populate by name, because an unqualified populate would dispatch to
        // the override above and recurse without end. A missing timestamp key becomes 0.
        super.populate(jsonObject);
        this.newContentTs = jsonObject.optLong("newContentTs", 0);
        this.updatedContentTs = jsonObject.optLong("updatedContentTs", 0);
        return this;
    }
}
