/*
 * Holds every known property of one channel as a mutable Entity. fromJson merges a JSON object
 * over the current values, turning boolean flags into TriState and names into the Role and
 * ChannelOwnership enums. copy duplicates the fields, and exists changes only through setExists.
 * equals compares all fields, reading location and schedules by their JSON text, while hashCode
 * covers a subset of them.
 */
package com.norvanor.chat;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel the user owns, follows or has seen, keyed by uri.
 */
public class Channel implements Entity {
    /**
     * Every string, collection and enum field starts non-null, and equals and hashCode call
     * methods on them without checks.
     */
    public String uri = "";
    public String pin = "";
    public String name = "";
    public String avatarUri = "";
    public String description = "";
    /**
     * MAYBE means no avatarState key has been merged yet; after one is merged it is YES or NO.
     */
    public TriState avatarState = TriState.MAYBE;
    public boolean sharedPost = false;
    public boolean featured = false;
    public boolean subscribed = false;
    public boolean isAdmin = false;
    /**
     * Set only from the isOwner key; fromJson does not derive it from role or ownerUri, so these
     * can disagree.
     */
    public boolean isOwner = false;
    public boolean commentsEnabled = false;
    public String ownerUri = "";
    public boolean verified = false;
    /**
     * Same rule as avatarState: MAYBE until the key appears, then YES or NO.
     */
    public TriState accessState = TriState.MAYBE;
    /**
     * Like accessState, it stays MAYBE until a membership key is merged.
     */
    public TriState membership = TriState.MAYBE;
    public boolean isPrivate = false;
    public String shareCode = "";
    /**
     * Unspecified both before any role key arrives and when the key holds an unknown name.
     */
    public Role role = Role.Unspecified;
    /**
     * Never read from JSON; setExists is the only way it changes, and copy carries it over.
     */
    public TriState exists = TriState.MAYBE;
    public String customStatus = "";
    public String phoneNumber = "";
    public String contactEmailAddress = "";
    public String webAddress = "";
    /**
     * Starts as an empty object, and fromJson never sets it to null because it only assigns a
     * present JSONObject.
     */
    public JSONObject location = new JSONObject();
    /**
     * Office hours, one entry per window ("dayOfWeek" 0 is Sunday), in the zone timeZoneId names.
     */
    public List<JSONObject> schedules = new ArrayList<JSONObject>();
    public String timeZoneId = "";
    /**
     * The only boolean that starts true; with no officeHoursAlwaysAvailable key it stays true.
     */
    public boolean alwaysAvailable = true;
    public boolean disabled = false;
    public String ownerName = "";
    public String inviteMessage = "";
    public String shareLink = "";
    public String badge = "";
    public String joinToken = "";
    public String subscribeTarget = "";
    public boolean subscriptionPending = false;
    public String categoryId = "";
    public boolean chatEnabled = false;
    public boolean searchable = false;
    public boolean showMap = false;
    public boolean isFavourite = false;
    /**
     * How far the creation of a channel the user made has come; channels made elsewhere read as
     * Created.
     */
    public ChannelOwnership ownership = ChannelOwnership.Created;
    /** Whether the channel offers chat: "Hidden" (not offered), "Disabled" or "Enabled". */
    public String chatSetting = "";
    public boolean approveComments = false;
    /** The user keeps this channel's activities out of the updates list. */
    public boolean hideActivitiesInUpdates = false;
    /** The user has reported (flagged) the channel. */
    public boolean flagged = false;
    /**
     * When the channel was created, in milliseconds as text; empty when not known.
     */
    public String createdAt = "";
    /**
     * Whether a restricted channel still shows a preview of its posts to non-subscribers.
     */
    public boolean hasPreview = false;

    /**
     * Gives a channel with all defaults, which fromJson then fills; fields whose keys never arrive
     * keep these defaults.
     */
    public Channel() {
    }

    /**
     * location and schedules are assigned by reference, so the source and the copy hold the same
     * JSONObject and list until fromJson on either one assigns new ones. Every other field is a
     * string, primitive or enum.
     */
    private Channel(Channel other) {
        this.uri = other.uri;
        this.pin = other.pin;
        this.name = other.name;
        this.avatarUri = other.avatarUri;
        this.description = other.description;
        this.avatarState = other.avatarState;
        this.sharedPost = other.sharedPost;
        this.featured = other.featured;
        this.subscribed = other.subscribed;
        this.isAdmin = other.isAdmin;
        this.isOwner = other.isOwner;
        this.commentsEnabled = other.commentsEnabled;
        this.ownerUri = other.ownerUri;
        this.verified = other.verified;
        this.accessState = other.accessState;
        this.membership = other.membership;
        this.isPrivate = other.isPrivate;
        this.shareCode = other.shareCode;
        this.role = other.role;
        this.exists = other.exists;
        this.customStatus = other.customStatus;
        this.phoneNumber = other.phoneNumber;
        this.contactEmailAddress = other.contactEmailAddress;
        this.webAddress = other.webAddress;
        this.location = other.location;
        this.schedules = other.schedules;
        this.timeZoneId = other.timeZoneId;
        this.alwaysAvailable = other.alwaysAvailable;
        this.disabled = other.disabled;
        this.ownerName = other.ownerName;
        this.inviteMessage = other.inviteMessage;
        this.shareLink = other.shareLink;
        this.badge = other.badge;
        this.joinToken = other.joinToken;
        this.subscribeTarget = other.subscribeTarget;
        this.subscriptionPending = other.subscriptionPending;
        this.categoryId = other.categoryId;
        this.chatEnabled = other.chatEnabled;
        this.searchable = other.searchable;
        this.showMap = other.showMap;
        this.isFavourite = other.isFavourite;
        this.ownership = other.ownership;
        this.chatSetting = other.chatSetting;
        this.approveComments = other.approveComments;
        this.hideActivitiesInUpdates = other.hideActivitiesInUpdates;
        this.flagged = other.flagged;
        this.createdAt = other.createdAt;
        this.hasPreview = other.hasPreview;
    }

    @Override
    public String getId() {
        // The uri is the id, and it stays empty until fromJson sees a uri key.
        return this.uri;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        // optString and optBoolean fall back to the current value when the key is absent. org.json
        // coerces a present value where it can, so the text "true" sets a boolean and a number
        // becomes its decimal string.
        this.uri = json.optString("uri", this.uri);
        this.pin = json.optString("pin", this.pin);
        this.name = json.optString("name", this.name);
        this.avatarUri = json.optString("avatarUri", this.avatarUri);
        this.description = json.optString("description", this.description);
        // Any present value that does not read as true, such as false, "yes" or null, gives NO, so
        // a key sent with an odd value clears YES rather than leaving it.
        if (json.has("avatarState")) {
            this.avatarState = json.optBoolean("avatarState") ? TriState.YES : TriState.NO;
        }
        this.sharedPost = json.optBoolean("sharedPost", this.sharedPost);
        this.featured = json.optBoolean("featured", this.featured);
        this.subscribed = json.optBoolean("subscribed", this.subscribed);
        this.isAdmin = json.optBoolean("isAdmin", this.isAdmin);
        this.isOwner = json.optBoolean("isOwner", this.isOwner);
        this.commentsEnabled = json.optBoolean("commentsEnabled", this.commentsEnabled);
        this.ownerUri = json.optString("ownerUri", this.ownerUri);
        this.verified = json.optBoolean("verified", this.verified);
        if (json.has("accessState")) {
            // Same mapping as avatarState: a present true gives YES, and any other present value
            // gives NO.
            this.accessState = json.optBoolean("accessState") ? TriState.YES : TriState.NO;
        }
        if (json.has("membership")) {
            this.membership = json.optBoolean("membership") ? TriState.YES : TriState.NO;
        }
        this.isPrivate = json.optBoolean("isPrivate", this.isPrivate);
        this.shareCode = json.optString("shareCode", this.shareCode);
        if (json.has("role")) {
            // An unknown role name becomes Unspecified and replaces whatever role was held.
            this.role = Role.fromString(json.optString("role"));
        }
        this.customStatus = json.optString("customStatus", this.customStatus);
        this.phoneNumber = json.optString("phoneNumber", this.phoneNumber);
        this.contactEmailAddress = json.optString("contactEmailAddress", this.contactEmailAddress);
        this.webAddress = json.optString("webAddress", this.webAddress);
        // Only an object value replaces location; a missing key, null, array or string leaves the
        // previous object in place.
        if (json.optJSONObject("location") != null) {
            this.location = json.optJSONObject("location");
        }
        if (json.has("officeHours")) {
            // A present officeHours key always rebuilds the list. A non-array value leaves it
            // empty, and entries that are not objects are dropped, so [{"dayOfWeek":1}, 5, null]
            // keeps one entry. The new list also stops sharing with any copy.
            this.schedules = new ArrayList<JSONObject>();
            JSONArray array = json.optJSONArray("officeHours");
            for (int i = 0; array != null && i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    this.schedules.add(array.optJSONObject(i));
                }
            }
        }
        // The officeHours-prefixed keys fill timeZoneId and alwaysAvailable; keys named after the
        // fields themselves are not read.
        this.timeZoneId = json.optString("officeHoursTimezone", this.timeZoneId);
        this.alwaysAvailable = json.optBoolean("officeHoursAlwaysAvailable", this.alwaysAvailable);
        this.disabled = json.optBoolean("disabled", this.disabled);
        this.ownerName = json.optString("ownerName", this.ownerName);
        this.inviteMessage = json.optString("inviteMessage", this.inviteMessage);
        this.shareLink = json.optString("shareLink", this.shareLink);
        this.badge = json.optString("badge", this.badge);
        this.joinToken = json.optString("joinToken", this.joinToken);
        this.subscribeTarget = json.optString("subscribeTarget", this.subscribeTarget);
        this.subscriptionPending = json.optBoolean("subscriptionPending", this.subscriptionPending);
        this.categoryId = json.optString("categoryId", this.categoryId);
        this.chatEnabled = json.optBoolean("chatEnabled", this.chatEnabled);
        this.searchable = json.optBoolean("searchable", this.searchable);
        this.showMap = json.optBoolean("showMap", this.showMap);
        this.isFavourite = json.optBoolean("isFavourite", this.isFavourite);
        // An unknown name gives Unspecified, while a missing key keeps the current value, which
        // starts as Created, so absent and unrecognised ownership end up different.
        if (json.has("ownership")) {
            this.ownership = ChannelOwnership.fromString(json.optString("ownership"));
        }
        // Kept as sent; nothing here limits it to the three names in the field comment.
        this.chatSetting = json.optString("chatSetting", this.chatSetting);
        this.approveComments = json.optBoolean("approveComments", this.approveComments);
        // The JSON key is hideUpdate, not the field name.
        this.hideActivitiesInUpdates = json.optBoolean("hideUpdate", this.hideActivitiesInUpdates);
        this.flagged = json.optBoolean("flagged", this.flagged);
        // Read as text, so a numeric value comes in as its decimal string; for example,
        // 1500000000000 gives "1500000000000".
        this.createdAt = json.optString("createdAt", this.createdAt);
        this.hasPreview = json.optBoolean("hasPreview", this.hasPreview);
    }

    @Override
    public Entity copy() {
        // Returns a new Channel through the private constructor, which shows which fields stay
        // shared.
        return new Channel(this);
    }

    @Override
    public void setExists(TriState exists) {
        this.exists = exists;
    }

    @Override
    public TriState getExists() {
        return this.exists;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            // getClass is used rather than instanceof, so a subclass never equals a plain Channel.
            return false;
        }
        Channel other = (Channel) obj;
        // Compares field by field, and location and schedules go by their JSON text because
        // JSONObject has no value equality of its own. Two objects with the same content are
        // therefore equal only if they serialize to the same string.
        return this.uri.equals(other.uri)
                && this.pin.equals(other.pin)
                && this.name.equals(other.name)
                && this.avatarUri.equals(other.avatarUri)
                && this.description.equals(other.description)
                && this.avatarState == other.avatarState
                && this.sharedPost == other.sharedPost
                && this.featured == other.featured
                && this.subscribed == other.subscribed
                && this.isAdmin == other.isAdmin
                && this.isOwner == other.isOwner
                && this.commentsEnabled == other.commentsEnabled
                && this.ownerUri.equals(other.ownerUri)
                && this.verified == other.verified
                && this.accessState == other.accessState
                && this.membership == other.membership
                && this.isPrivate == other.isPrivate
                && this.shareCode.equals(other.shareCode)
                && this.role == other.role
                && this.exists == other.exists
                && this.customStatus.equals(other.customStatus)
                && this.phoneNumber.equals(other.phoneNumber)
                && this.contactEmailAddress.equals(other.contactEmailAddress)
                && this.webAddress.equals(other.webAddress)
                && this.location.toString().equals(other.location.toString())
                && this.schedules.toString().equals(other.schedules.toString())
                && this.timeZoneId.equals(other.timeZoneId)
                && this.alwaysAvailable == other.alwaysAvailable
                && this.disabled == other.disabled
                && this.ownerName.equals(other.ownerName)
                && this.inviteMessage.equals(other.inviteMessage)
                && this.shareLink.equals(other.shareLink)
                && this.badge.equals(other.badge)
                && this.joinToken.equals(other.joinToken)
                && this.subscribeTarget.equals(other.subscribeTarget)
                && this.subscriptionPending == other.subscriptionPending
                && this.categoryId.equals(other.categoryId)
                && this.chatEnabled == other.chatEnabled
                && this.searchable == other.searchable
                && this.showMap == other.showMap
                && this.isFavourite == other.isFavourite
                && this.ownership == other.ownership
                && this.chatSetting.equals(other.chatSetting)
                && this.approveComments == other.approveComments
                && this.hideActivitiesInUpdates == other.hideActivitiesInUpdates
                && this.flagged == other.flagged
                && this.createdAt.equals(other.createdAt)
                && this.hasPreview == other.hasPreview;
    }

    @Override
    public int hashCode() {
        // Every hashed field is mutable, so a channel held in a hash-based set or map must be
        // taken out before fromJson or setExists changes it, and put back afterwards.
        int result = 1;
        // Mixes the fields with the factor 31, with booleans as 1231 or 1237. pin, chatSetting,
        // approveComments, hideActivitiesInUpdates and flagged are left out, so channels that
        // differ only there share a hash code, and equals still tells them apart.
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.name.hashCode();
        result = result * 31 + this.avatarUri.hashCode();
        result = result * 31 + this.description.hashCode();
        result = result * 31 + this.avatarState.hashCode();
        result = result * 31 + (this.sharedPost ? 1231 : 1237);
        result = result * 31 + (this.featured ? 1231 : 1237);
        result = result * 31 + (this.subscribed ? 1231 : 1237);
        result = result * 31 + (this.isAdmin ? 1231 : 1237);
        result = result * 31 + (this.isOwner ? 1231 : 1237);
        result = result * 31 + (this.commentsEnabled ? 1231 : 1237);
        result = result * 31 + this.ownerUri.hashCode();
        result = result * 31 + (this.verified ? 1231 : 1237);
        result = result * 31 + this.accessState.hashCode();
        result = result * 31 + this.membership.hashCode();
        result = result * 31 + (this.isPrivate ? 1231 : 1237);
        result = result * 31 + this.shareCode.hashCode();
        result = result * 31 + this.role.hashCode();
        result = result * 31 + this.exists.hashCode();
        result = result * 31 + this.customStatus.hashCode();
        result = result * 31 + this.phoneNumber.hashCode();
        result = result * 31 + this.contactEmailAddress.hashCode();
        result = result * 31 + this.webAddress.hashCode();
        // The JSON fields are hashed through the same toString text that equals compares, so equal
        // channels hash alike.
        result = result * 31 + this.location.toString().hashCode();
        result = result * 31 + this.schedules.toString().hashCode();
        result = result * 31 + this.timeZoneId.hashCode();
        result = result * 31 + (this.alwaysAvailable ? 1231 : 1237);
        result = result * 31 + (this.disabled ? 1231 : 1237);
        result = result * 31 + this.ownerName.hashCode();
        result = result * 31 + this.inviteMessage.hashCode();
        result = result * 31 + this.shareLink.hashCode();
        result = result * 31 + this.badge.hashCode();
        result = result * 31 + this.joinToken.hashCode();
        result = result * 31 + this.subscribeTarget.hashCode();
        result = result * 31 + (this.subscriptionPending ? 1231 : 1237);
        result = result * 31 + this.categoryId.hashCode();
        result = result * 31 + (this.chatEnabled ? 1231 : 1237);
        result = result * 31 + (this.searchable ? 1231 : 1237);
        result = result * 31 + (this.showMap ? 1231 : 1237);
        result = result * 31 + (this.isFavourite ? 1231 : 1237);
        result = result * 31 + this.ownership.hashCode();
        result = result * 31 + this.createdAt.hashCode();
        result = result * 31 + (this.hasPreview ? 1231 : 1237);
        return result;
    }

    public enum Role {
        /**
         * Matching is case-sensitive and null matches nothing, so "owner" and null both give
         * Unspecified.
         */
        Unspecified, Owner, Service;

        /**
         * Matches the constant names exactly; anything else gives Unspecified.
         */
        public static Role fromString(String value) {
            for (Role v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Unspecified;
        }
    }

    public enum ChannelOwnership {
        /**
         * Unspecified is the fallback of fromString, but the field default is Created, so a
         * channel with no ownership key reads as Created.
         */
        Created, Failed, Unspecified;

        /**
         * Matches the constant names exactly; anything else gives Unspecified.
         */
        public static ChannelOwnership fromString(String value) {
            for (ChannelOwnership v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            // A failed match lands here, so the field holds Unspecified only after fromJson has
            // seen an unknown or null ownership name.
            return Unspecified;
        }
    }
}
