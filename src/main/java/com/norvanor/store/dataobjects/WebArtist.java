/*
 * Holds an artist's name, website, channel, image path and bio as strings, each defaulting to ""
 * when absent. The fields are filled from org.json through populate or from Gson through
 * WebArtistDeserialization, and both paths read the same five top-level keys.
 */
package com.norvanor.store.dataobjects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

import org.json.JSONObject;

@JsonAdapter(WebArtist.WebArtistDeserialization.class)
public final class WebArtist extends WebDataObject
{
    public String name;
    public String website;
    public String bbmChannel;
    public String imagePath;
    public String bio;

    @Override
    public final WebDataObject parseJson(JSONObject jsonObject)
    {
        return populate(jsonObject);
    }

    public final WebArtist populate(JSONObject jsonObject)
    {
        // Each key is read independently, so a partial object still fills the rest with "".
        this.name = getOptString(jsonObject, "name", "");
        this.website = getOptString(jsonObject, "website", "");
        this.bbmChannel = getOptString(jsonObject, "bbmChannel", "");
        this.imagePath = getOptString(jsonObject, "imagePath", "");
        this.bio = getOptString(jsonObject, "bio", "");
        return this;
    }

    public static class WebArtistDeserialization
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            // Only top-level string values are read; nested objects are not consulted.
            WebArtist artist = new WebArtist();
            artist.name = WebDataObject.getJsonString(jsonElement, "name", "");
            artist.website = WebDataObject.getJsonString(jsonElement, "website", "");
            artist.bbmChannel = WebDataObject.getJsonString(jsonElement, "bbmChannel", "");
            artist.imagePath = WebDataObject.getJsonString(jsonElement, "imagePath", "");
            artist.bio = WebDataObject.getJsonString(jsonElement, "bio", "");
            return artist;
        }
    }
}
