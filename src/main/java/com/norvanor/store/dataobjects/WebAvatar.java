/*
 * Parses an avatar entry made of an image URL and a named position, from org.json in parseJson or
 * from Gson in WebAvatarDeserializer. The position string is turned into an AvatarPosition through
 * a lookup table that is built once when the enum loads. Both paths default a missing position to
 * "".
 */
package com.norvanor.store.dataobjects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.Hashtable;

import org.json.JSONObject;

@JsonAdapter(WebAvatar.WebAvatarDeserializer.class)
public class WebAvatar extends WebDataObject
{
    private String url;
    private AvatarPosition position;

    @Override
    public final WebDataObject parseJson(JSONObject jsonObject)
    {
        this.url = getOptString(jsonObject, "url", "");
        // A missing position defaults to "", which resolves to OTHER.
        this.position = AvatarPosition.fromKey(getOptString(jsonObject, "position", ""));
        return this;
    }

    public static final class WebAvatarDeserializer
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            WebAvatar avatar = new WebAvatar();
            avatar.url = WebDataObject.getJsonString(jsonElement, "url", "");
            avatar.position = WebAvatar.AvatarPosition.fromKey(WebDataObject.getJsonString(jsonElement, "position", ""));
            return avatar;
        }
    }

    public static enum AvatarPosition
    {
        OUTER_LEFT("OUTER_LEFT"),
        INNER_LEFT("INNER_LEFT"),
        MIDDLE("MIDDLE"),
        INNER_RIGHT("INNER_RIGHT"),
        OUTER_RIGHT("OUTER_RIGHT"),
        OTHER("");

        /**
         * Filled in the static block from each constant's key. OTHER is stored under "", so an
         * empty key reaches OTHER through the table itself.
         */
        private static final Hashtable<String, AvatarPosition> keyLookup = new Hashtable();
        public final String key;

        static
        {
            AvatarPosition[] positions = values();
            int j = positions.length;
            int i = 0;
            while (i < j)
            {
                AvatarPosition position = positions[i];
                keyLookup.put(position.key, position);
                i += 1;
            }
        }

        private AvatarPosition(String key)
        {
            this.key = key;
        }

        // Unknown keys map to OTHER.
        public static AvatarPosition fromKey(String key)
        {
            // The lookup is exact and case-sensitive: "MIDDLE" gives MIDDLE, while "middle" gives
            // OTHER.
            AvatarPosition position = (AvatarPosition)keyLookup.get(key);
            if (position == null) {
                position = OTHER;
            }
            return position;
        }
    }
}
