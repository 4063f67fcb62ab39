/*
 * Reads a bundle's id, name and list of virtual goods from an org.json object. Missing strings
 * become "", and the goods list stays null until populate runs.
 */
package com.norvanor.store.dataobjects;

import java.util.List;

import org.json.JSONObject;

public class WebBundle extends WebDataObject {
    protected String bundleId = "";
    protected String bundleName = "";

    protected List<WebApp> virtualGoods = null;

    @Override
    public WebDataObject parseJson(JSONObject json) {
        return populate(json);
    }

    /**
     * json must be non-null: the string reads tolerate null, but getObjectList dereferences it.
     */
    public WebBundle populate(JSONObject json) {

        bundleId = getOptString(json, "id", "");
        bundleName = getOptString(json, "name", "");

        virtualGoods = getObjectList(WebApp.class, "virtualGoods", json);

        return this;
    }

    public final List<WebApp> getVirtualGoods() {
        return virtualGoods;
    }
}
