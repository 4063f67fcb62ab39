/*
 * Describes the tracking HTTP endpoints as a Retrofit interface, with Gson-mapped request bodies
 * for event batches and visits. ApiFactory.create builds the client. Each call to events or visit
 * returns a Call that sends one POST when executed. Both requests carry the visitor and visit ids
 * in the Ahoy-Visitor and Ahoy-Visit headers, so callers need those ids before sending.
 */
package com.jalsafen.plentycore.api;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;

import com.jalsafen.json.JsonSettings;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface PlentyApi {
      /**
       * Sends a whole batch in one request, with the list serialized as a JSON array of EventBody
       * objects.
       */
      @POST("/events")
      Call<ResponseBody> events(@Header("Ahoy-Visitor") String ahoyVisitorId,
                       @Header("Ahoy-Visit") String ahoyVisitId,
                       @Body List<EventBody> events);

      @POST("/ahoy/visits")
      Call<ResponseBody> visit(@Header("Ahoy-Visitor") String ahoyVisitorId,
                       @Header("Ahoy-Visit") String ahoyVisitId,
                       @Body VisitBody body);

      /**
       * Immutable event payload whose SerializedName annotations fix the JSON keys, so renaming a
       * Java field leaves the wire format unchanged.
       */
      final class EventBody {
            public EventBody(String eventId, String visitId, String eventName, JsonObject properties, String timestamp, Long userId) {
                  this.eventId = eventId;
                  this.visitId = visitId;
                  this.eventName = eventName;
                  this.properties = properties;
                  this.timestamp = timestamp;
                  this.userId = userId;
            }

            @SerializedName("id")
            public final String eventId;
            @SerializedName("visit_id")
            public final String visitId;
            @SerializedName("name")
            public final String eventName;
            @SerializedName("properties")
            public final JsonObject properties;
            @SerializedName("time")
            public final String timestamp;
            @SerializedName("user_id")
            public final Long userId;
      }

      /**
       * Visit payload filled in by assigning fields. Platform, device type and os start with fixed
       * Android values, and the screen size fields stay 0 unless set.
       */
      final class VisitBody {
            @SerializedName("platform")
            public String platform = "app-android";
            @SerializedName("app_name")
            public String appName;
            @SerializedName("app_version")
            public String appVersion;
            @SerializedName("device_type")
            public String deviceType = "mobile";
            @SerializedName("os")
            public String os = "Android";
            @SerializedName("os_version")
            public String osVersion;
            @SerializedName("screen_width")
            public int screenWidth;
            @SerializedName("screen_height")
            public int screenHeight;
            @SerializedName("user_id")
            public Long userId;
      }

      public static final class ApiFactory {

            /**
             * Builds a new Retrofit instance on every call, using the shared JsonSettings.gson so
             * request bodies follow its settings.
             */
            public static PlentyApi create() {
                  return new Retrofit.Builder()
                              .baseUrl("https://tracking.example")
                              .addConverterFactory(GsonConverterFactory.create(JsonSettings.gson))
                              .build()
                              .create(PlentyApi.class);
            }

      }
}
