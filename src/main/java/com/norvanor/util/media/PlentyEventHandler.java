/*
 * Consumes service-layer messages and forwards those of type statsTrackPlentyEvent to an
 * EventTracker. onMessage reads the payload's name and its properties object, and copies every
 * property into a map. It then builds a BBMEvent through createEvent, passing the payload's
 * isDeferred flag as plentyEnabled. Other message types are ignored, and onClosed does nothing.
 */
package com.norvanor.util.media;

import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public final class PlentyEventHandler implements ConsumerListener
{
    EventTracker tracker;

    public PlentyEventHandler(EventTracker eventTracker)
    {
        this.tracker = eventTracker;
    }

    public static BBMEvent createEvent(String eventName, Map<String, Object> customProperties, boolean plentyEnabled)
    {
        BBMEvent.Builder builder = new BBMEvent.Builder();
        builder.eventName = eventName;
        builder.customProperties = customProperties;
        builder.plentyEnabled = plentyEnabled;
        return builder.build();
    }

    @Override
    public final void onMessage(ServiceLayerMessage message)
    {
        if (message.type.equals("statsTrackPlentyEvent"))
        {
            JSONObject payload = message.payload;
            try
            {
                // getString and getJSONObject throw when name or properties is missing. Such a
                // payload is dropped with a printed stack trace, and no event is tracked.
                String eventName = payload.getString("name");
                JSONObject properties = payload.getJSONObject("properties");
                HashMap customProperties = new HashMap();
                for (Iterator iterator = properties.keys(); iterator.hasNext();)
                {
                    String key = (String)iterator.next();
                    customProperties.put(key, properties.get(key));
                }

                // optBoolean yields false when isDeferred is absent.
                boolean isDeferred = payload.optBoolean("isDeferred");
                tracker.initialize(createEvent(eventName, customProperties, isDeferred));
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public final void onClosed()
    {
    }
}
