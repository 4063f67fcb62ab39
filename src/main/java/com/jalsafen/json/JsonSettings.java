package com.jalsafen.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson instance the tracking kit writes its request bodies with.
 */
public final class JsonSettings {

      public static final Gson gson = new GsonBuilder().create();

      private JsonSettings() {
      }
}
