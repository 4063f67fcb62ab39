package com.norvanor.util;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches for screenshots while one timed message is open, and marks that message's metadata
 * with a screenshot alert when one is taken.
 */
public final class EphemeralScreenshotListener implements ScreenshotDetector.ScreenshotListener {
    private final String metadataId;

    public EphemeralScreenshotListener(String metadataId) {
        this.metadataId = metadataId;
    }

    @Override
    public final void onScreenshotTaken() {
        List<JSONObject> props = new LinkedList<>();
        try {
            props.add(new JSONObject().put("id", this.metadataId).put("screenshotAlert", true));
            Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListChange(props, "ephemeralMetaData"));
        } catch (JSONException e) {
            Logger.error(e);
        }
    }
}
