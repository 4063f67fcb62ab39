/*
 * Maps an image entry with id, url, description and a nested link into WebImage, from org.json in
 * parseJson or from Gson in WebImageDeserializer. In both paths the nested link is handed to
 * WebStickerLink's parsing.
 */
package com.norvanor.store.dataobjects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONObject;

@JsonAdapter(WebImage.WebImageDeserializer.class)
public class WebImage extends WebDataObject
{
    public String url;
    public WebStickerLink link;
    private String id;
    private String description;

    @Override
    public final WebDataObject parseJson(JSONObject jsonObject)
    {
        if (jsonObject != null)
        {
            this.id = getOptString(jsonObject, "id", "");
            this.url = getOptString(jsonObject, "url", "");
            this.description = getOptString(jsonObject, "description", "");
            // A link object is always created here. When "link" is absent, populate receives null
            // and leaves the link's fields null.
            this.link = new WebStickerLink().populate(jsonObject.optJSONObject("link"));
        }
        return this;
    }

    public static class WebImageDeserializer
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            Type linkType = new TypeToken<WebStickerLink>() {}.getType();
            WebImage image = new WebImage();
            image.id = WebDataObject.getJsonString(jsonElement, "id", "");
            image.url = WebDataObject.getJsonString(jsonElement, "url", "");
            image.description = WebDataObject.getJsonString(jsonElement, "description", "");
            // On this path an absent "link" gives a null link, unlike parseJson. Gson parses a
            // present link with WebStickerLink's own adapter.
            image.link = ((WebStickerLink)context.deserialize(jsonElement.getAsJsonObject().get("link"), linkType));
            return image;
        }
    }
}
