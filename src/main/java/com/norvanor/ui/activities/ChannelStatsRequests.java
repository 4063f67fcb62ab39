/*
 * Builds channel statistics request arguments as JSON. buildStatsRequestJson returns the timeRange
 * and channelUri pair as a key-sorted JSON string. requestChannelStats wraps an AllTime pair under
 * an "id" key and sends it through the data model as a channelStats list-elements request.
 */
package com.norvanor.ui.activities;

import com.norvanor.Alaskaki;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.util.JsonUtils;

public final class ChannelStatsRequests {
    public static String buildStatsRequestJson(String channelUri, String timeRangeReportArg) {
        JSONObject statsArg = new JSONObject();
        String statsArgJson = "";
        try {
            statsArg.put("timeRange", timeRangeReportArg);
            statsArg.put("channelUri", channelUri);
            return JsonUtils.toSortedJsonString(statsArg);
        } catch (JSONException jsonException) {
            Logger.logJson(jsonException);
            return statsArgJson;
        }
    }

    public static void requestChannelStats(String channelUri) {
        List<JSONObject> statsArg = new ArrayList<>();
        try {
            JSONObject statsRequest = new JSONObject();
            JSONObject statsParams = new JSONObject();
            statsParams.put("timeRange", "AllTime");
            statsParams.put("channelUri", channelUri);
            statsRequest.put("id", statsParams);
            statsArg.add(statsRequest);
        } catch (JSONException jsonException) {
            Logger.logJson(jsonException);
        }
        Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.requestListElements(statsArg, "channelStats"));
    }
}
