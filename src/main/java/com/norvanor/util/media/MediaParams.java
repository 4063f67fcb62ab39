/*
 * Collects media attributes in a string-keyed map through chainable setters and serializes them to
 * a JSONObject. Each setter stores one key and returns this, so calls can be chained.
 * ThumbnailMediaParams overrides setThumbnail to store the value under thumbnailPath instead of
 * thumbnail.
 */
package com.norvanor.util.media;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaParams
{
    public static final class ThumbnailMediaParams extends MediaParams
    {

        @Override
        public final MediaParams setThumbnail(String thumbnailPath)
        {
            params.put("thumbnailPath", thumbnailPath);
            return this;
        }

        public ThumbnailMediaParams()
        {
        }
    }


    public HashMap<String, Object> params;

    public MediaParams()
    {
        params = new HashMap<String, Object>();
    }

    public final MediaParams setCaption(String caption)
    {
        params.put("caption", caption);
        return this;
    }

    /**
     * Stored boxed as an Integer, so it serializes as a JSON number.
     */
    public final MediaParams setDuration(int duration)
    {
        params.put("duration", Integer.valueOf(duration));
        return this;
    }

    public final MediaParams setPath(String path)
    {
        params.put("path", path);
        return this;
    }

    public MediaParams setThumbnail(String thumbnail)
    {
        params.put("thumbnail", thumbnail);
        return this;
    }

    /**
     * Copies each map entry into a new JSONObject. A null value makes JSONObject.put remove that
     * key, so unset values are left out.
     */
    public final JSONObject toJson()
              throws JSONException
    {
        JSONObject json = new JSONObject();
        java.util.Map.Entry entry;
        for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext(); json.put((String)entry.getKey(), entry.getValue()))
        {
            entry = (java.util.Map.Entry)iterator.next();
        }

        return json;
    }
}
