package com.jalsafen.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson the kits use to write request bodies; null fields are left out.
 */
public final class JsonSettings {
    public static final Gson gson = new GsonBuilder().create();

    private JsonSettings() {
    }
}
