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
    public final WebDataObject parseJson(JSONObject paramJSONObject)
    {
        // Null input leaves every field unchanged.
        if (paramJSONObject != null)
        {
            this.id = getOptString(paramJSONObject, "id", "");
            // A sticker without a "hidden" key counts as hidden. The Gson path uses the same true
            // default.
            this.hidden = paramJSONObject.optBoolean("hidden", true);
            this.name = getOptString(paramJSONObject, "name", "");
            this.thumbnailUrl = getOptString(paramJSONObject, "thumbnailUrl", "");
            this.iconUrl = getOptString(paramJSONObject, "iconUrl", "");
            this.images = getObjectList(WebImage.class, "images", paramJSONObject);
        }
        return this;
    }

    public static class WebStickerDeserializer
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement paramJsonElement, Type paramType, JsonDeserializationContext paramContext)
                throws JsonParseException
        {
            // Elements are built by WebImageDeserializer through WebImage's JsonAdapter
            // annotation. An absent images key is not replaced with an empty list here.
            Type localType = new TypeToken<List<WebImage>>() {}.getType();
            WebSticker localWebSticker = new WebSticker();
            localWebSticker.id = WebDataObject.getJsonString(paramJsonElement, "id", "");
            localWebSticker.hidden = WebDataObject.getJsonBoolean(paramJsonElement, "hidden", true);
            localWebSticker.name = WebDataObject.getJsonString(paramJsonElement, "name", "");
            localWebSticker.thumbnailUrl = WebDataObject.getJsonString(paramJsonElement, "thumbnailUrl", "");
            localWebSticker.iconUrl = WebDataObject.getJsonString(paramJsonElement, "iconUrl", "");
            localWebSticker.images = ((List)paramContext.deserialize(paramJsonElement.getAsJsonObject().get("images"), localType));
            return localWebSticker;
        }
    }
}
