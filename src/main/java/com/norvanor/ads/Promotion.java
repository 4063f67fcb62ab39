/*
 * Holds one promotion record as plain public fields and fills it from JSON. A new instance starts
 * with non-null defaults, and fromJson then overwrites only the fields whose keys appear, so
 * several JSON updates can be layered onto one object. copy makes a field-by-field copy that
 * shares the same list and JSON object references with the source. equals and hashCode cover every
 * field and go through JsonUtils for the JSON-valued ones. The two nested enums turn the "subType"
 * and "type" strings into constants and back, and the Entity exists flag is kept in shareability.
 */
package com.norvanor.ads;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.JsonUtils;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotion implements Entity {
    /**
     * Filled from the "actionsJs" array. It starts as an immutable empty list, which is why
     * fromJson replaces it with a fresh ArrayList instead of adding to it.
     */
    public List<JSONObject> actions;
    public String browseUrl;
    /**
     * Defaults to "NO_BUTTON" until a "callToAction" key arrives.
     */
    public String callToAction;
    public String channelUri;
    /**
     * Read from JSON as text and parsed to a long; 0 stands for an empty or never-set value, and
     * expiryTime below follows the same rule.
     */
    public long creationTime;
    public String description ;
    public long expiryTime;
    public boolean hasOffer ;
    public String header;
    public String id;
    public String image ;
    public JSONObject interstitial ;
    /**
     * This flag and the six after it come from JSON keys with an "is" prefix, for example
     * "isBlockable" and "isViewed".
     */
    public boolean blockable ;
    public boolean browsed ;
    public boolean loadedAndRemovable ;
    public boolean opened ;
    public boolean rendered ;
    public boolean sharable ;
    public boolean viewed ;
    public String js ;
    public JSONObject nonNativeContent ;
    public String opportunityId ;
    public JSONObject position ;
    public String rank ;
    public String sponsorImage ;
    public String sponsorName;
    /**
     * Read from the "subType" key.
     */
    public Placement placement ;
    /**
     * Read from the "type" key.
     */
    public PromotionType promotionType ;
    public boolean wasShared;
    /**
     * Serves as the Entity exists value through getExists and setExists, and starts as MAYBE.
     */
    public TriState shareability ;

    /**
     * Each label is what toString returns, so passing a constant's toString through fromString
     * gives the same constant back; fromJson relies on this to keep the value when "subType" is
     * absent.
     */
    public enum Placement {
        Channel("Channel"),
        Display("Display"),
        Unspecified("");
        
        private final String label;
        
        Placement(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }
        
        /**
         * Matching is exact and case-sensitive: "Display" gives Display, but "display", "" or null
         * all give Unspecified, because label.equals(null) is false.
         */
        public static Placement fromString(String label) {
            return Channel.label.equals(label) ? Channel : (Display.label.equals(label) ? Display : Unspecified);
        }
    }

    /**
     * Labels mirror the constant names, except that Unspecified uses "", so each constant
     * round-trips through toString and fromString.
     */
    public enum PromotionType {
        Post("Post"),
        Invite("Invite"),
        ChatList("ChatList"),
        InChat("InChat"),
        Unspecified("");

        private final String label;

        PromotionType(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        public static PromotionType fromString(String label) {
            // Checks the four named labels in turn; any other text, including null or a different
            // case, falls through to Unspecified.
            return Post.label.equals(label) ? Post : (Invite.label.equals(label) ? Invite : (ChatList.label.equals(label) ? ChatList : (InChat.label.equals(label) ? InChat : Unspecified)));
        }
    }

    /**
     * Every field gets a non-null default here because fromJson reads the current values as
     * fallbacks, for example placement.toString(), and equals assumes shareability is set.
     */
    public Promotion() {
        this.actions = Collections.emptyList();
        this.browseUrl = "";
        this.callToAction = "NO_BUTTON";
        this.channelUri = "";
        this.creationTime = 0;
        this.description = "";
        this.expiryTime = 0;
        this.hasOffer = false;
        this.header = "";
        this.id = "";
        this.image = "";
        this.interstitial = new JSONObject();
        this.blockable = false;
        this.browsed = false;
        this.loadedAndRemovable = false;
        this.opened = false;
        this.rendered = false;
        this.sharable = false;
        this.viewed = false;
        this.js = "";
        this.nonNativeContent = new JSONObject();
        this.opportunityId = "";
        this.position = new JSONObject();
        this.rank = "";
        this.sponsorImage = "";
        this.sponsorName = "";
        this.placement = Placement.Unspecified;
        this.promotionType = PromotionType.Unspecified;
        this.wasShared = false;
        this.shareability = TriState.MAYBE;
    }

    /**
     * Fields are assigned by reference, so the copy and the source share one actions list and the
     * same interstitial, nonNativeContent and position objects; a change made inside any of them
     * shows in both.
     */
    private Promotion(Promotion promotion) {
        this.actions = promotion.actions;
        this.browseUrl = promotion.browseUrl;
        this.callToAction = promotion.callToAction;
        this.channelUri = promotion.channelUri;
        this.creationTime = promotion.creationTime;
        this.description = promotion.description;
        this.expiryTime = promotion.expiryTime;
        this.hasOffer = promotion.hasOffer;
        this.header = promotion.header;
        this.id = promotion.id;
        this.image = promotion.image;
        this.interstitial = promotion.interstitial;
        this.blockable = promotion.blockable;
        this.browsed = promotion.browsed;
        this.loadedAndRemovable = promotion.loadedAndRemovable;
        this.opened = promotion.opened;
        this.rendered = promotion.rendered;
        this.sharable = promotion.sharable;
        this.viewed = promotion.viewed;
        this.js = promotion.js;
        this.nonNativeContent = promotion.nonNativeContent;
        this.opportunityId = promotion.opportunityId;
        this.position = promotion.position;
        this.rank = promotion.rank;
        this.sponsorImage = promotion.sponsorImage;
        this.sponsorName = promotion.sponsorName;
        this.placement = promotion.placement;
        this.promotionType = promotion.promotionType;
        this.wasShared = promotion.wasShared;
        this.shareability = promotion.shareability;
    }

    @Override
    public final String getId() {
        // Stays "" until a JSON update carries an "id" key.
        return this.id;
    }

    @Override
    public final void fromJson(JSONObject json) {
        // A present key always replaces the list, so a value that is not an array leaves actions
        // empty instead of keeping the old entries.
        if (json.has("actionsJs")) {
            this.actions = new ArrayList<>();
            JSONArray actionArray = json.optJSONArray("actionsJs");
            if (actionArray != null) {
                for (int i = 0; i < actionArray.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, so the list
                    // can hold null entries.
                    this.actions.add(actionArray.optJSONObject(i));
                }
            }
        }
        // Each optString or optBoolean call passes the current value as its fallback, so a missing
        // key leaves that field unchanged.
        this.browseUrl = json.optString("browseUrl", this.browseUrl);
        this.callToAction = json.optString("callToAction", this.callToAction);
        this.channelUri = json.optString("channelUri", this.channelUri);
        if (json.has("creationTime")) {
            String creationTimeText = json.optString("creationTime", "");
            // Example: "12345" becomes 12345 and "" becomes 0, while non-numeric text makes
            // Long.parseLong throw NumberFormatException. That stops the method, so fields earlier
            // in this method are already updated and later ones are not.
            this.creationTime = creationTimeText.isEmpty() ? 0 : Long.parseLong(creationTimeText);
        }
        this.description = json.optString("description", this.description);
        if (json.has("expiryTime")) {
            String expiryTimeText = json.optString("expiryTime", "");
            this.expiryTime = expiryTimeText.isEmpty() ? 0 : Long.parseLong(expiryTimeText);
        }
        this.hasOffer = json.optBoolean("hasOffer", this.hasOffer);
        this.header = json.optString("header", this.header);
        this.id = json.optString("id", this.id);
        this.image = json.optString("image", this.image);
        // optJSONObject gives null when the key is missing or is not an object, and
        // JsonUtils.mergeJson receives that value together with the current object; its result
        // replaces the field.
        this.interstitial = JsonUtils.mergeJson(json.optJSONObject("interstitial"), this.interstitial);
        this.blockable = json.optBoolean("isBlockable", this.blockable);
        this.browsed = json.optBoolean("isBrowsed", this.browsed);
        this.loadedAndRemovable = json.optBoolean("isLoadedAndRemovable", this.loadedAndRemovable);
        this.opened = json.optBoolean("isOpened", this.opened);
        this.rendered = json.optBoolean("isRendered", this.rendered);
        this.sharable = json.optBoolean("isSharable", this.sharable);
        this.viewed = json.optBoolean("isViewed", this.viewed);
        this.js = json.optString("js", this.js);
        this.nonNativeContent = JsonUtils.mergeJson(json.optJSONObject("nonNativeContent"), this.nonNativeContent);
        this.opportunityId = json.optString("opportunityId", this.opportunityId);
        this.position = JsonUtils.mergeJson(json.optJSONObject("position"), this.position);
        this.rank = json.optString("rank", this.rank);
        this.sponsorImage = json.optString("sponsorImage", this.sponsorImage);
        this.sponsorName = json.optString("sponsorName", this.sponsorName);
        // The fallback is the current label, so an absent "subType" maps back to the same
        // constant, for example Display to "Display" to Display.
        this.placement = Placement.fromString(json.optString("subType", this.placement.toString()));
        // Same round trip for "type": with no key, Unspecified yields "" and maps back to
        // Unspecified.
        this.promotionType = PromotionType.fromString(json.optString("type", this.promotionType.toString()));
        this.wasShared = json.optBoolean("wasShared", this.wasShared);
    }

    @Override
    public final Entity copy() {
        // Goes through the private copy constructor, so the mutable list and JSON objects are
        // shared with this instance.
        return new Promotion(this);
    }

    @Override
    public final void setExists(TriState triState) {
        // The exists state is stored in shareability, so it also takes part in equals and
        // hashCode.
        this.shareability = triState;
    }

    @Override
    public final TriState getExists() {
        return this.shareability;
    }

    /**
     * The actions elements are JSONObjects, so they pair through JsonUtils like the other JSON
     * fields.
     */
    private static boolean actionsEqual(List<JSONObject> one, List<JSONObject> two) {
        // Callers pass a non-null first list. A null second list or a size difference fails at
        // once, and elements are then compared pairwise in order, so the same actions in another
        // order are unequal.
        if (two == null || one.size() != two.size()) {
            return false;
        }
        for (int i = 0; i < one.size(); i++) {
            if (!JsonUtils.jsonEquals(one.get(i), two.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static int actionsHashCode(List<JSONObject> actions) {
        // Uses the same 31-based fold as List.hashCode, with JsonUtils.jsonHashCode for each
        // element. An empty list gives 1, and the result depends on order, in line with
        // actionsEqual.
        int hash = 1;
        for (JSONObject action : actions) {
            hash = 31 * hash + JsonUtils.jsonHashCode(action);
        }
        return hash;
    }

    @Override
    public int hashCode() {
        // Hashes the fields in the same order that equals compares them. Booleans add 1231 or
        // 1237, the values Boolean.hashCode uses, and a null reference adds 0. The long times are
        // cast to int, which keeps only their low 32 bits, while equals compares the full longs.
        return (((((((((((((((((((((((((((((((((((((((((((((((((((((((((((this.actions == null ? 0 : actionsHashCode(this.actions)) + 31) * 31) + (this.browseUrl == null ? 0 : this.browseUrl.hashCode())) * 31) + (this.callToAction == null ? 0 : this.callToAction.hashCode())) * 31) + (this.channelUri == null ? 0 : this.channelUri.hashCode())) * 31) + ((int) this.creationTime)) * 31) + (this.description == null ? 0 : this.description.hashCode())) * 31) + ((int) this.expiryTime)) * 31) + (this.hasOffer ? 1231 : 1237)) * 31) + (this.header == null ? 0 : this.header.hashCode())) * 31) + (this.id == null ? 0 : this.id.hashCode())) * 31) + (this.image == null ? 0 : this.image.hashCode())) * 31) + (this.interstitial == null ? 0 : JsonUtils.jsonHashCode(this.interstitial))) * 31) + (this.blockable ? 1231 : 1237)) * 31) + (this.browsed ? 1231 : 1237)) * 31) + (this.loadedAndRemovable ? 1231 : 1237)) * 31) + (this.opened ? 1231 : 1237)) * 31) + (this.rendered ? 1231 : 1237)) * 31) + (this.sharable ? 1231 : 1237)) * 31) + (this.viewed ? 1231 : 1237)) * 31) + (this.js == null ? 0 : this.js.hashCode())) * 31) + (this.nonNativeContent == null ? 0 : JsonUtils.jsonHashCode(this.nonNativeContent))) * 31) + (this.opportunityId == null ? 0 : this.opportunityId.hashCode())) * 31) + (this.position == null ? 0 : JsonUtils.jsonHashCode(this.position))) * 31) + (this.rank == null ? 0 : this.rank.hashCode())) * 31) + (this.sponsorImage == null ? 0 : this.sponsorImage.hashCode())) * 31) + (this.sponsorName == null ? 0 : this.sponsorName.hashCode())) * 31) + (this.placement == null ? 0 : this.placement.hashCode())) * 31) + (this.promotionType == null ? 0 : this.promotionType.hashCode())) * 31) + (this.wasShared ? 1231 : 1237)) * 31) + (this.shareability == null ? 0 : this.shareability.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class and then compares the fields in declaration order,
        // stopping at the first difference. Two nulls count as equal for any reference field
        // except shareability, and actions and the JSON fields are compared through actionsEqual
        // and JsonUtils.jsonEquals.
        return this == obj ? true : obj == null ? false : getClass() != obj.getClass() ? false : (this.actions == null ? ((Promotion) obj).actions != null : !actionsEqual(this.actions, ((Promotion) obj).actions)) ? false : (this.browseUrl == null ? ((Promotion) obj).browseUrl != null : !this.browseUrl.equals(((Promotion) obj).browseUrl)) ? false : (this.callToAction == null ? ((Promotion) obj).callToAction != null : !this.callToAction.equals(((Promotion) obj).callToAction)) ? false : (this.channelUri == null ? ((Promotion) obj).channelUri != null : !this.channelUri.equals(((Promotion) obj).channelUri)) ? false : this.creationTime != ((Promotion) obj).creationTime ? false : (this.description == null ? ((Promotion) obj).description != null : !this.description.equals(((Promotion) obj).description)) ? false : this.expiryTime != ((Promotion) obj).expiryTime ? false : this.hasOffer != ((Promotion) obj).hasOffer ? false : (this.header == null ? ((Promotion) obj).header != null : !this.header.equals(((Promotion) obj).header)) ? false : (this.id == null ? ((Promotion) obj).id != null : !this.id.equals(((Promotion) obj).id)) ? false : (this.image == null ? ((Promotion) obj).image != null : !this.image.equals(((Promotion) obj).image)) ? false : (this.interstitial == null ? ((Promotion) obj).interstitial != null : !JsonUtils.jsonEquals(this.interstitial, ((Promotion) obj).interstitial)) ? false : this.blockable != ((Promotion) obj).blockable ? false : this.browsed != ((Promotion) obj).browsed ? false : this.loadedAndRemovable != ((Promotion) obj).loadedAndRemovable ? false : this.opened != ((Promotion) obj).opened ? false : this.rendered != ((Promotion) obj).rendered ? false : this.sharable != ((Promotion) obj).sharable ? false : this.viewed != ((Promotion) obj).viewed ? false : (this.js == null ? ((Promotion) obj).js != null : !this.js.equals(((Promotion) obj).js)) ? false : (this.nonNativeContent == null ? ((Promotion) obj).nonNativeContent != null : !JsonUtils.jsonEquals(this.nonNativeContent, ((Promotion) obj).nonNativeContent)) ? false : (this.opportunityId == null ? ((Promotion) obj).opportunityId != null : !this.opportunityId.equals(((Promotion) obj).opportunityId)) ? false : (this.position == null ? ((Promotion) obj).position != null : !JsonUtils.jsonEquals(this.position, ((Promotion) obj).position)) ? false : (this.rank == null ? ((Promotion) obj).rank != null : !this.rank.equals(((Promotion) obj).rank)) ? false : (this.sponsorImage == null ? ((Promotion) obj).sponsorImage != null : !this.sponsorImage.equals(((Promotion) obj).sponsorImage)) ? false : (this.sponsorName == null ? ((Promotion) obj).sponsorName != null : !this.sponsorName.equals(((Promotion) obj).sponsorName)) ? false : (this.placement == null ? ((Promotion) obj).placement != null : !this.placement.equals(((Promotion) obj).placement)) ? false : (this.promotionType == null ? ((Promotion) obj).promotionType != null : !this.promotionType.equals(((Promotion) obj).promotionType)) ? false : this.wasShared != ((Promotion) obj).wasShared ? false : this.shareability.equals(((Promotion) obj).shareability);
    }
}
