package com.jalsafen.videoplayer;

import android.content.Context;

import com.google.gson.Gson;
import com.jalsafen.plentycore.api.PlentyApi;

/**
 * The video analytics the controllers report to: the Plenty API client and the Gson it sends with.
 */
public class VideoTracker {
    final Context context;
    final PlentyApi api;
    final Gson gson;

    public VideoTracker(Context context, PlentyApi api, Gson gson) {
        this.context = context.getApplicationContext();
        this.api = api;
        this.gson = gson;
    }
}
