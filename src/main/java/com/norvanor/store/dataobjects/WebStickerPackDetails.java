/*
 * Holds a sticker pack store item and fills it from either org.json or Gson. The org.json entry
 * points share populate, which reads the StoreItem fields first and then this class's own. The
 * nested deserializer, attached through JsonAdapter so that Gson uses it for this type, builds a
 * new instance from its own fields and then calls parseGson for the inherited ones. The two paths
 * treat absent values differently, as noted at each step.
 */
package com.norvanor.store.dataobjects;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

@JsonAdapter(WebStickerPackDetails.WebStickerPackDetailDeserialization.class)
public final class WebStickerPackDetails extends StoreItem {

    public String sku;
    String resolution;
    public String backgroundUrl;
    public String iconUrl;
    public String description;
    public WebArtist artist;
    public List<WebSticker> stickers;
    public String replacementId;
    public List<String> subscriptions;
    public String bangoContentId;
    /**
     * animated takes no part in equals or hashCode, so packs that differ only in this flag compare
     * equal.
     */
    boolean animated;

    /**
     * A pack whose license type carries the blocked code cannot be bought or installed.
     */
    public final boolean isUnavailable() {
        // False whenever licenseType, inherited from StoreItem, is null; otherwise the result
        // comes from Base36ValidatorKt.isValid with the fixed code.
        return licenseType != null && com.norvanor.text.Base36ValidatorKt.isValid(licenseType, "x3x45");
    }

    /**
     * Both the StoreItem and the WebDataObject hooks end in populate and return this same
     * instance.
     */
    @Override
    public final StoreItem parseFields(JSONObject json) {
        return populate(json);
    }

    @Override
    public final WebDataObject parseJson(JSONObject json) {
        return populate(json);
    }

    /**
     * Shared by both org.json entry points. A null json leaves every field as it was and still
     * returns this. Otherwise absent or null string keys become "" and absent lists become empty
     * lists. When "animated" is absent, the animated flag keeps its previous value.
     */
    private WebStickerPackDetails populate(JSONObject json) {

        if (json != null) {
            super.parseFields(json);
            sku = getOptString(json, "sku", "");
            resolution = getOptString(json, "resolution", "");
            backgroundUrl = getOptString(json, "backgroundUrl", "");
            iconUrl = getOptString(json, "iconUrl", "");
            description = getOptString(json, "description", "");
            replacementId = getOptString(json, "replacementId", "");
            bangoContentId = getOptString(json, "bangoContentId", "");
            // A WebArtist is created even when "artist" is absent or not an object, and is
            // populated from the null that optJSONObject then returns.
            artist = new WebArtist().populate(json.optJSONObject("artist"));
            // Entries that are not objects or that fail to parse are dropped, so stickers can be
            // shorter than the JSON array.
            stickers = getObjectList(WebSticker.class, "stickers", json);
            subscriptions = getStringList("subscriptions", json);
            // optBoolean also accepts the strings "true" and "false" in any letter case; any other
            // value keeps the current flag.
            animated = json.optBoolean("animated", animated);
        }

        return this;
    }

    /**
     * Seeds with the StoreItem hash, then folds in the same ten fields that equals compares, with
     * multiplier 31 and 0 for null.
     */
    @Override
    public final int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (sku == null ? 0 : sku.hashCode());
        result = 31 * result + (artist == null ? 0 : artist.hashCode());
        result = 31 * result + (backgroundUrl == null ? 0 : backgroundUrl.hashCode());
        result = 31 * result + (description == null ? 0 : description.hashCode());
        result = 31 * result + (iconUrl == null ? 0 : iconUrl.hashCode());
        result = 31 * result + (resolution == null ? 0 : resolution.hashCode());
        result = 31 * result + (stickers == null ? 0 : stickers.hashCode());
        result = 31 * result + (subscriptions == null ? 0 : subscriptions.hashCode());
        result = 31 * result + (replacementId == null ? 0 : replacementId.hashCode());
        result = 31 * result + (bangoContentId == null ? 0 : bangoContentId.hashCode());
        return result;
    }

    /**
     * Requires the exact same class and StoreItem equality, then compares the ten fields, with
     * null matching only null. The list fields use List.equals, so sticker order matters.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;

        if (getClass() != obj.getClass()) return false;

        if (!super.equals(obj)) return false;

        WebStickerPackDetails other = (WebStickerPackDetails) obj;

        if (sku == null) {

            if (other.sku != null) return false;

        } else if (!sku.equals(other.sku)) {

            return false;
        }

        if (artist == null) {

            if (other.artist != null) return false;

        } else if (!artist.equals(other.artist)) {

            return false;
        }

        if (backgroundUrl == null) {

            if (other.backgroundUrl != null) return false;

        } else if (!backgroundUrl.equals(other.backgroundUrl)) {

            return false;
        }

        if (description == null) {

            if (other.description != null) return false;

        } else if (!description.equals(other.description)) {

            return false;
        }

        if (iconUrl == null) {

            if (other.iconUrl != null) return false;

        } else if (!iconUrl.equals(other.iconUrl)) {

            return false;
        }

        if (resolution == null) {

            if (other.resolution != null) return false;

        } else if (!resolution.equals(other.resolution)) {

            return false;
        }

        if (stickers == null) {

            if (other.stickers != null) return false;

        } else if (!stickers.equals(other.stickers)) {

            return false;
        }

        if (subscriptions == null) {

            if (other.subscriptions != null) return false;

        } else if (!subscriptions.equals(other.subscriptions)) {

            return false;
        }

        if (replacementId == null) {

            if (other.replacementId != null) return false;

        } else if (!replacementId.equals(other.replacementId)) {

            return false;
        }

        if (bangoContentId == null) {

            if (other.bangoContentId != null) return false;

        } else if (!bangoContentId.equals(other.bangoContentId)) {

            return false;
        }

        return true;
    }

    /**
     * Builds a fresh instance on every call; typeOfT is ignored.
     */
    public static class WebStickerPackDetailDeserialization implements JsonDeserializer {
        @Override
        public final Object deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {

            // TypeTokens keep the generic element types, which a plain Class cannot express for
            // List<WebSticker> and List<String>.
            Type artistType = new TypeToken<WebArtist>() {
            }.getType();
            Type stickerType = new TypeToken<List<WebSticker>>() {
            }.getType();
            Type subType = new TypeToken<List<String>>() {
            }.getType();

            WebStickerPackDetails details = new WebStickerPackDetails();

            // Absent or JSON-null strings become "", as they do on the org.json path.
            details.sku = getJsonString(jsonElement, "sku", "");

            details.resolution = getJsonString(jsonElement, "resolution", "");
            details.backgroundUrl = getJsonString(jsonElement, "backgroundUrl", "");
            details.iconUrl = getJsonString(jsonElement, "iconUrl", "");
            details.description = getJsonString(jsonElement, "description", "");
            details.replacementId = getJsonString(jsonElement, "replacementId", "");
            details.bangoContentId = getJsonString(jsonElement, "bangoContentId", "");

            // Unlike populate, an absent or null artist stays null here, and absent stickers
            // become an immutable empty list.
            details.artist = getJsonObject(jsonElement, "artist", artistType, null, context);
            details.stickers = getJsonObject(jsonElement, "stickers", stickerType, Collections.<WebSticker>emptyList(), context);
            // This is deserialized directly rather than through getJsonObject, so an absent
            // "subscriptions" key gives null, where the org.json path gives an empty list.
            details.subscriptions = (List<String>) context.deserialize(jsonElement.getAsJsonObject().get("subscriptions"), subType);
            // An absent or null animated value gives false on this path.
            details.animated = getJsonBoolean(jsonElement, "animated", false);
            // The inherited StoreItem fields are filled last here, whereas populate reads them
            // first.
            details.parseGson(jsonElement);

            return details;
        }
    }
}
