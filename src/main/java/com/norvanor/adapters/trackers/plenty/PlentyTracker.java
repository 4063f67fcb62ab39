/*
 * Holds what uploads need: an Android context, the event database, the API client and the session
 * settings. It also holds an executor that callers can queue work on. logInsertEvent writes an
 * event's name and properties to the debug log as JSON, and toJsonWithSession serializes the
 * caller's properties merged with the session map.
 */
package com.norvanor.adapters.trackers.plenty;

import android.content.Context;
import android.util.Log;

import com.norvanor.adapters.trackers.TrackerSettings;
import com.norvanor.log.Logger;
import com.jalsafen.plentycore.EventDatabase;
import com.jalsafen.plentycore.PlentyEvent;
import com.jalsafen.plentycore.api.PlentyApi;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlentyTracker
{
  /**
   * A single worker thread, so tasks submitted here run one at a time in the order they were
   * submitted.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();
  final Context context;
  public final EventDatabase plentyConfig;
  final PlentyApi api;
  public final TrackerSettings session;
  
  public PlentyTracker(Context context, EventDatabase plentyConfig, PlentyApi api, TrackerSettings session)
  {
    this.context = context;
    this.plentyConfig = plentyConfig;
    this.api = api;
    this.session = session;
  }
  
  /**
   * Logs the event name and its properties as JSON at DEBUG level. A JSONException is logged at
   * ERROR level instead of being thrown.
   */
  public static void logInsertEvent(PlentyEvent event)
  {
    try
    {
      JSONObject eventJson = new JSONObject();
      eventJson.put("event", event.name);
      eventJson.put("property", new JSONObject(event.properties));
      Logger.log(Log.DEBUG, null, eventJson, null, "com.brarovia.bbm.ui.tracker");
      return;
    }
    catch (JSONException e)
    {
      Logger.log(Log.ERROR, null, "JSONException when logging insert event", null, "com.brarovia.bbm.ui.tracker");
    }
  }
  
  /**
   * Session entries are put after the caller's properties, so the session value wins when a key
   * appears in both: properties {"a":1} with session {"a":2} give {"a":2}. A JSONException stops
   * the merge partway, and the partly merged JSON is still returned.
   */
  public final String toJsonWithSession(Map<String, ?> properties)
  {
    JSONObject json = new JSONObject(properties);
    try
    {
      Iterator<Map.Entry<String, Object>> iterator = session.toMap().entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry<String, Object> entry = iterator.next();
        json.put(entry.getKey(), entry.getValue());
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return json.toString();
  }
}
