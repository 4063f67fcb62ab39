/*
 * Describes a sticker pack: its sku, icon, animated flag and two lists of WebAvatar entries, hero
 * and wingmen, on top of PromptState base fields. populate serves both parseJson and parseFields
 * for org.json input. WebStickerPackDeserializer builds the same fields from Gson and then calls
 * parseGson for the base fields. Apart from the parsed animated flag, an ObservableValue holds a
 * runtime animated state that starts false and changes only through setAnimatedState.
 */
package com.norvanor.store.dataobjects;

import com.norvanor.util.ObservableValue;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@JsonAdapter(WebStickerPack.WebStickerPackDeserializer.class)
public final class WebStickerPack extends PromptState
{
    public String sku;
    /**
     * These lists are package-private and parsed through WebAvatar's own logic for each format.
     */
    List<WebAvatar> heroStickers;
    List<WebAvatar> wingmenStickers;
    public boolean animated;
    public String iconUrl;
    /**
     * Parsing never writes this, so isAnimatedState stays false until setAnimatedState is called,
     * whatever "animated" says in the JSON.
     */
    private ObservableValue<Boolean> animatedState = new ObservableValue<>(Boolean.valueOf(false));
    public String subtitle = "";

    @Override
    public final WebDataObject parseJson(JSONObject jsonObject)
    {
        return populate(jsonObject);
    }

    @Override
    public final StoreItem parseFields(JSONObject jsonObject)
    {
        return populate(jsonObject);
    }

    /**
     * Base fields are parsed first. When "animated" is absent, the current value is kept.
     * Neither path reads subtitle.
     */
    private WebStickerPack populate(JSONObject jsonObject)
    {
        super.parseFields(jsonObject);
        this.sku = getOptString(jsonObject, "sku", "");
        this.iconUrl = getOptString(jsonObject, "iconUrl", "");
        this.animated = jsonObject.optBoolean("animated", this.animated);
        this.heroStickers = getObjectList(WebAvatar.class, "heroStickers", jsonObject);
        this.wingmenStickers = getObjectList(WebAvatar.class, "wingmenStickers", jsonObject);
        return this;
    }

    @Override
    protected final String getKeyName()
    {
        // This name and the one from getSetName are what PromptState receives for sticker packs;
        // they differ from WebApp's pair.
        return "stickers_to_splat";
    }

    @Override
    protected final String getSetName()
    {
        return "stickers_splat_cleared";
    }

    public final boolean isAnimatedState()
    {
        // Unboxes the observed value, which is never null unless setValue elsewhere stores null.
        return this.animatedState.get().booleanValue();
    }

    public final void setAnimatedState(boolean animated)
    {
        this.animatedState.setValue(Boolean.valueOf(animated));
    }

    @Override
    public final int hashCode()
    {
        // Only sku and the two avatar lists are added to the base hash. animated, iconUrl and
        // subtitle are left out, as in equals, so packs that differ only in those fields compare
        // equal.
        int h1 = super.hashCode() * 31;
        int h2 = ((this.sku == null ? 0 : this.sku.hashCode()) + h1) * 31;
        return ((this.heroStickers == null ? 0 : this.heroStickers.hashCode()) + h2) * 31 + (this.wingmenStickers != null ? this.wingmenStickers.hashCode() : 0);
    }

    @Override
    public final boolean equals(Object obj)
    {
        // The getClass comparison makes a subclass instance unequal to a plain WebStickerPack.
        boolean equal = true;
        if (this != obj)
        {
            if (obj == null)
            {
                equal = false;
            }
            else if (getClass() != obj.getClass())
            {
                equal = false;
            }
            else if (!super.equals(obj))
            {
                equal = false;
            }
            else
            {
                WebStickerPack other = (WebStickerPack)obj;
                if (this.sku == null)
                {
                    if (other.sku != null) {
                        return false;
                    }
                }
                else if (!this.sku.equals(other.sku)) {
                    return false;
                }
                if (this.heroStickers == null)
                {
                    if (other.heroStickers != null) {
                        return false;
                    }
                }
                else if (!this.heroStickers.equals(other.heroStickers)) {
                    return false;
                }
                if (this.wingmenStickers == null)
                {
                    if (other.wingmenStickers != null) {
                        equal = false;
                    }
                }
                else if (!this.wingmenStickers.equals(other.wingmenStickers)) {
                    equal = false;
                }
            }
        }
        return equal;
    }

    public static class WebStickerPackDeserializer
            implements JsonDeserializer
    {
        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException
        {
            Type avatarListType = new TypeToken<List<WebAvatar>>() {}.getType();
            WebStickerPack pack = new WebStickerPack();
            pack.sku = WebDataObject.getJsonString(jsonElement, "sku", "");
            // Gson gives null for an absent key, so both avatar lists fall back to empty lists.
            // For example, {"sku":"p1"} yields empty hero and wingmen lists and animated false.
            pack.heroStickers = ((List)context.deserialize(jsonElement.getAsJsonObject().get("heroStickers"), avatarListType));
            if (pack.heroStickers == null) {
                pack.heroStickers = new ArrayList();
            }
            pack.wingmenStickers = ((List)context.deserialize(jsonElement.getAsJsonObject().get("wingmenStickers"), avatarListType));
            if (pack.wingmenStickers == null) {
                pack.wingmenStickers = new ArrayList();
            }
            pack.animated = WebDataObject.getJsonBoolean(jsonElement, "animated", false);
            pack.iconUrl = WebDataObject.getJsonString(jsonElement, "iconUrl", "");
            // Base fields are read after the pack's own fields, the reverse of populate's order.
            pack.parseGson(jsonElement);
            return pack;
        }
    }
}
