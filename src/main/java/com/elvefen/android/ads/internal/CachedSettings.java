/*
 * Holds five settings values and persists them as one string. buildMap places each field under an
 * integer key from 0 to 4, the inherited toString serializes that map, and load reads such a
 * string back into the fields.
 */
package com.elvefen.android.ads.internal;

import java.util.HashMap;

public class CachedSettings extends SerializableMap<Integer, Object>
{

    public CachedSettings(String encoded)
    {
        // Defaults are set first, so keys missing from the decoded map, or a string that decode
        // turns into null, leave the "E" and -1 defaults in place.
        this();
        load(encoded);
    }

    public CachedSettings()
    {
        state = "E";
        timestamp = -1L;
        tag = "E";
        label = "E";
        source = "E";
    }

    @Override
    protected final void load(String encoded)
    {
        HashMap<Integer, Object> hashmap = decode(encoded);
        // A null map leaves every field as it was.
        if (hashmap != null)
        {
            state = (String)(hashmap.get(Integer.valueOf(0)) != null ? hashmap.get(Integer.valueOf(0)) : "E");
            timestamp = (hashmap.get(Integer.valueOf(1)) != null ? ((Long)hashmap.get(Integer.valueOf(1))).longValue() : -1L);
            tag = (String)(hashmap.get(Integer.valueOf(2)) != null ? hashmap.get(Integer.valueOf(2)) : "E");
            label = (String)(hashmap.get(Integer.valueOf(3)) != null ? hashmap.get(Integer.valueOf(3)) : "E");
            source = (String)(hashmap.get(Integer.valueOf(4)) != null ? hashmap.get(Integer.valueOf(4)) : "E");
        }
    }

    @Override
    protected final HashMap<Integer, Object> buildMap()
    {
        HashMap<Integer, Object> hashmap = new HashMap<>();
        hashmap.put(Integer.valueOf(0), state);
        hashmap.put(Integer.valueOf(4), source);
        hashmap.put(Integer.valueOf(3), label);
        hashmap.put(Integer.valueOf(2), tag);
        // Stored boxed as a Long because load casts key 1 back to Long.
        hashmap.put(Integer.valueOf(1), Long.valueOf(timestamp));
        return hashmap;
    }

    public String state;
    public long timestamp;
    public String tag;
    public String label;
    public String source;
}
