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
        public final MediaParams setThumbnail(String s)
        {
            params.put("thumbnailPath", s);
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

    public final MediaParams setCaption(String s)
    {
        params.put("caption", s);
        return this;
    }

    public final MediaParams setDuration(int i)
    {
        params.put("duration", Integer.valueOf(i));
        return this;
    }

    public final MediaParams setPath(String s)
    {
        params.put("path", s);
        return this;
    }

    public MediaParams setThumbnail(String s)
    {
        params.put("thumbnail", s);
        return this;
    }

    public final JSONObject toJson()
              throws JSONException
    {
        JSONObject jsonobject = new JSONObject();
        java.util.Map.Entry entry;
        for (Iterator iterator = params.entrySet().iterator(); iterator.hasNext(); jsonobject.put((String)entry.getKey(), entry.getValue()))
        {
            entry = (java.util.Map.Entry)iterator.next();
        }

        return jsonobject;
    }
}
