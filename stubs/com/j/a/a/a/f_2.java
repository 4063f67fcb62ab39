// Stand-in for a payment provider's device-data kit (no registry serves it): set up once with the app's guid, it hands out a fresh random id per request and keeps the payload it was given; it sends nothing anywhere.
package com.j.a.a.a;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public final class f_2 {
    private static f_2 instance;

    /** The payload of the current request. */
    public String b;
    /** The listener of the current request; none here. */
    public Object c;
    /** The id of the current request. */
    public String d;

    private String appGuid;
    private h environment;
    private String appVersion;
    private String submitted;

    public static synchronized f_2 a() {
        if (instance == null) {
            instance = new f_2();
        }
        return instance;
    }

    public void a(Context context, String appGuid, h environment, String appVersion) {
        this.appGuid = appGuid;
        this.environment = environment;
        this.appVersion = appVersion;
    }

    public static String b() {
        return UUID.randomUUID().toString();
    }

    /** The payload for the current id: the app guid, the id, the environment and app version. */
    public String d() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("appGuid", this.appGuid).put("id", this.d)
                    .put("environment", String.valueOf(this.environment)).put("appVersion", this.appVersion);
        } catch (JSONException e) {
            return "";
        }
        return payload.toString();
    }

    public void a(String payload, Object listener) {
        this.submitted = payload;
        this.c = listener;
    }

    /** Ends the current request. */
    public void c() {
        this.c = null;
    }
}
