/*
 * Takes the result of a connectivity check, checks it and sends it on as one analytics event. It
 * also parses the remote-config registration id ranges. testRunning is shared with
 * NetworkTestStartCondition. That class sets testRunning after it launches a check with this
 * object as the listener, and onResult clears it on both of its return paths. onResult also reads
 * pfLatestState and pfLatestStateTime, which are set from outside this class through public
 * fields.
 */
package com.norvanor.diagnostics;

import android.os.Build;

import com.norvanor.Alaskaki;
import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.log.Logger;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

public final class NetworkTestManager implements ConnectivityResultListener {
  /**
   * Package-visible so NetworkTestStartCondition can read it as its "already running" gate; a new
   * check can start only after onResult clears it.
   */
  boolean testRunning;
  public String pfLatestState;
  public String pfLatestStateTime;
  private EventTracker tracker;

  public NetworkTestManager(EventTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public final void onResult(int pfError, String sipResolve, String googleResolve, String vgHttps, String bbmHttps, float duration, String publicIp) {
    // If any one of the five string results is null, the whole report is dropped. pfError and
    // duration are primitives and are never checked. The flag is still cleared here, so a later
    // start condition can launch another check.
    if (sipResolve == null || googleResolve == null || vgHttps == null || bbmHttps == null || publicIp == null) {
      Logger.warn("NetworkTestManager: Network test returned invalid results", new Object[0]);
      this.testRunning = false;
      if (sipResolve == null) {
        Logger.warn("NetworkTestManager: SIP dns result was null", new Object[0]);
      }
      if (googleResolve == null) {
        Logger.warn("NetworkTestManager: Google dns result was null", new Object[0]);
      }
      if (vgHttps == null) {
        Logger.warn("NetworkTestManager: Virtual goods https result was null", new Object[0]);
      }
      if (bbmHttps == null) {
        Logger.warn("NetworkTestManager: messenger.example https result was null", new Object[0]);
      }
      if (publicIp == null) {
        Logger.warn("NetworkTestManager: Device IP result was null", new Object[0]);
      }
      return;
    }
    Logger.info("NetworkTestManager: Network test completed");
    String appVersion = Alaskaki.getInstance().getVersionName();
    String osVersion = Build.VERSION.RELEASE;
    String countryCode = Alaskaki.getDataModel().presenceModel.getCountryCode(false);
    // Either field may still be null if nothing has set it; HashMap accepts null values, so they
    // are stored as null entries.
    String pfLatestState = this.pfLatestState;
    String pfLatestStateTime = this.pfLatestStateTime;
    // Every value is a string: the numbers go through Integer.toString and Float.toString, so a
    // duration of 2.5f is stored as "2.5".
    Map<String, Object> params = new HashMap();
    params.put("pf_error", Integer.toString(pfError));
    params.put("sip_resolve", sipResolve);
    params.put("google_resolve", googleResolve);
    params.put("vg_https", vgHttps);
    params.put("bbm_https", bbmHttps);
    params.put("duration", Float.toString(duration));
    params.put("public_ip", publicIp);
    params.put("pf_latest_state", pfLatestState);
    params.put("pf_latest_state_time", pfLatestStateTime);
    params.put("app_version", appVersion);
    params.put("os_version", osVersion);
    params.put("country_code", countryCode);
    params.put("app_name", "bbm");
    params.put("platform", "app-android");
    for (Map.Entry<String, Object> entry : params.entrySet()) {
      Logger.info("NetworkTestManager: " + ((String) entry.getKey()) + " = " + entry.getValue());
    }
    if (this.tracker != null) {
      EventTracker eventTracker = this.tracker;
      BBMEvent.Builder builder = new BBMEvent.Builder();
      builder.eventName = "connectivity";
      builder.plentyEnabled = false;
      builder.customProperties = params;
      // The built event, named "connectivity" with plentyEnabled off and the map as its custom
      // properties, is passed to the tracker's initialize method.
      eventTracker.initialize(builder.build());
      Logger.info("NetworkTestManager: Results sent to analisis.io");
    } else {
      Logger.warn("NetworkTestManager: BBMTracker is null. Results could not be sent to analisis.io", new Object[0]);
    }
    this.testRunning = false;
  }

  public static long[][] parseRegIdRanges(String rawString) {
    long[][] result = null;
    if (rawString == null) {
      Logger.warn("NetworkTestManager: rawString null, Unable to parse registration id ranges from firebase.", new Object[0]);
    } else {
      try {
        // Expects a JSON array of arrays such as "[[100,199],[500,500]]", which Gson turns into a
        // long[2][2]. Inner arrays of any length parse, and the caller skips those not of length
        // two. Malformed JSON raises one of the two caught exceptions and leaves result null.
        result = (long[][]) new GsonBuilder().create().fromJson(rawString, long[][].class);
        if (result == null) {
          Logger.warn("NetworkTestManager: result null, Unable to parse registration id ranges from firebase.", new Object[0]);
        }
      } catch (JsonIOException | JsonSyntaxException e) {
        Logger.error(e, "NetworkTestManager: Unable to parse registration id ranges from firebase.", new Object[0]);
      }
    }
    // Null is returned for null input, a null parse and a caught parse error alike.
    return result;
  }
}
