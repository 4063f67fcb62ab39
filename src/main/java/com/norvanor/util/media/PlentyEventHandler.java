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

    public static BBMEvent createEvent(String eventName, Map<String, Object> map, boolean flag)
    {
        BBMEvent.Builder builder = new BBMEvent.Builder();
        builder.eventName = eventName;
        builder.customProperties = map;
        builder.plentyEnabled = flag;
        return builder.build();
    }

    @Override
    public final void onMessage(ServiceLayerMessage message)
    {
        if (message.type.equals("statsTrackPlentyEvent"))
        {
            JSONObject jsonobject = message.payload;
            try
            {
                String s = jsonobject.getString("name");
                JSONObject jsonobject1 = jsonobject.getJSONObject("properties");
                HashMap hashmap = new HashMap();
                for (Iterator iterator = jsonobject1.keys(); iterator.hasNext();)
                {
                    String key = (String)iterator.next();
                    hashmap.put(key, jsonobject1.get(key));
                }

                boolean flag = jsonobject.optBoolean("isDeferred");
                tracker.initialize(createEvent(s, hashmap, flag));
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
