/*
 * Holds a link's description and url, filled from org.json by populate or from Gson by
 * WebStickerLinkDeserializer. WebImage uses both forms for its nested link.
 */
package com.norvanor.store.dataobjects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;

import org.json.JSONObject;

@JsonAdapter(WebStickerLink.WebStickerLinkDeserializer.class)
public final class WebStickerLink extends WebDataObject
{
    public String description;
    public String url;

    @Override
    public final WebDataObject parseJson(JSONObject jsonObject)
    {
        return populate(jsonObject);
    }

    public final WebStickerLink populate(JSONObject jsonObject)
    {
        // Null input leaves both fields null rather than "", which is what WebImage gets when its
        // link key is absent.
        if (jsonObject != null)
        {
            this.description = getOptString(jsonObject, "description", "");
            this.url = getOptString(jsonObject, "url", "");
        }
        return this;
    }

    public static class WebStickerLinkDeserializer
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            // Missing keys give "" here, so a Gson-built link never has null fields.
            WebStickerLink link = new WebStickerLink();
            link.description = WebDataObject.getJsonString(jsonElement, "description", "");
            link.url = WebDataObject.getJsonString(jsonElement, "url", "");
            return link;
        }
    }
}
