/*
 * Reads a sticker's id, hidden flag, name, thumbnail and icon URLs, and its list of WebImage
 * entries, from org.json in parseJson or from Gson in WebStickerDeserializer. Each image is parsed
 * by WebImage's logic for the matching format.
 */
package com.norvanor.store.dataobjects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

@JsonAdapter(WebSticker.WebStickerDeserializer.class)
public class WebSticker extends WebDataObject
{
    public String id;
    public boolean hidden;
    public String thumbnailUrl;
    public String iconUrl;
    public List<WebImage> images;
    private String name;

    @Override
    public final WebDataObject parseJson(JSONObject jsonObject)
    {
        // Null input leaves every field at its default, so hidden stays false.
        if (jsonObject != null)
        {
            this.id = getOptString(jsonObject, "id", "");
            // A missing "hidden" key means hidden is true; the Gson path uses the same default.
            this.hidden = jsonObject.optBoolean("hidden", true);
            this.name = getOptString(jsonObject, "name", "");
            this.thumbnailUrl = getOptString(jsonObject, "thumbnailUrl", "");
            this.iconUrl = getOptString(jsonObject, "iconUrl", "");
            this.images = getObjectList(WebImage.class, "images", jsonObject);
        }
        return this;
    }

    public static class WebStickerDeserializer
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            Type imagesType = new TypeToken<List<WebImage>>() {}.getType();
            WebSticker sticker = new WebSticker();
            sticker.id = WebDataObject.getJsonString(jsonElement, "id", "");
            sticker.hidden = WebDataObject.getJsonBoolean(jsonElement, "hidden", true);
            sticker.name = WebDataObject.getJsonString(jsonElement, "name", "");
            sticker.thumbnailUrl = WebDataObject.getJsonString(jsonElement, "thumbnailUrl", "");
            sticker.iconUrl = WebDataObject.getJsonString(jsonElement, "iconUrl", "");
            // An absent "images" key leaves images null; no empty list is substituted here.
            sticker.images = ((List)context.deserialize(jsonElement.getAsJsonObject().get("images"), imagesType));
            return sticker;
        }
    }
}
