package com.norvanor.store.dataobjects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Both parse paths give every field an empty-string default.
 */
@JsonAdapter(WebArtist.WebArtistDeserialization.class)
public final class WebArtist extends WebDataObject
{
    public String name;
    public String website;
    public String bbmChannel;
    public String imagePath;
    public String bio;

    @Override
    public final WebDataObject parseJson(JSONObject paramJSONObject)
    {
        return populate(paramJSONObject);
    }

    /**
     * Every field is reassigned on each call, with no null check on the input. The sibling classes
     * instead skip null input.
     */
    public final WebArtist populate(JSONObject paramJSONObject)
    {
        this.name = getOptString(paramJSONObject, "name", "");
        this.website = getOptString(paramJSONObject, "website", "");
        this.bbmChannel = getOptString(paramJSONObject, "bbmChannel", "");
        this.imagePath = getOptString(paramJSONObject, "imagePath", "");
        this.bio = getOptString(paramJSONObject, "bio", "");
        return this;
    }

    public static class WebArtistDeserialization
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramContext)
                throws JsonParseException
        {
            WebArtist localWebArtist = new WebArtist();
            // Same keys and defaults as populate, so the two paths give matching objects.
            localWebArtist.name = WebDataObject.getJsonString(paramJsonElement, "name", "");
            localWebArtist.website = WebDataObject.getJsonString(paramJsonElement, "website", "");
            localWebArtist.bbmChannel = WebDataObject.getJsonString(paramJsonElement, "bbmChannel", "");
            localWebArtist.imagePath = WebDataObject.getJsonString(paramJsonElement, "imagePath", "");
            localWebArtist.bio = WebDataObject.getJsonString(paramJsonElement, "bio", "");
            return localWebArtist;
        }
    }
}
