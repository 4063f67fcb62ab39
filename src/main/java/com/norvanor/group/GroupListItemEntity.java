/*
 * Holds one item of a group list as a mutable Entity keyed by itemId, with two nested enums that
 * map priority and status text to constants. fromJson patches the item from JSON. For priority and
 * status it passes the current constant's text back in as the default, so an absent key keeps the
 * value and unknown text becomes Unspecified. copy duplicates the item, and equals and hashCode
 * compare it by value, exists included. timestamp goes through a string-to-double parse, while
 * dueDate is read with optLong.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * An item of a group list, keyed by itemId.
 */
public class GroupListItemEntity implements Entity {
    /**
     * Each constant carries its exact wire text, which toString returns.
     */
    public enum ItemPriority {
        High("High"),
        Normal("Normal"),
        Low("Low"),
        /**
         * Its "" text lets fromJson round-trip an unset priority: toString gives "" and
         * fromString("") gives Unspecified back.
         */
        Unspecified("");

        private final String value;

        ItemPriority(String value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            // Returns the wire text rather than the constant name. fromJson depends on this being
            // the text fromString accepts.
            return value;
        }

        /** Exact, case-sensitive; anything else is Unspecified. */
        public static ItemPriority fromString(String value) {
            // Matches on value, not name(): "High" gives High, while "high" or null gives
            // Unspecified, because String.equals(null) is false.
            for (ItemPriority priority : values()) {
                if (priority.value.equals(value)) {
                    return priority;
                }
            }
            return Unspecified;
        }
    }

    /**
     * Same scheme as ItemPriority: wire text per constant, with "" for Unspecified so that an
     * unset status round-trips.
     */
    public enum ItemStatus {
        Pending("Pending"),
        Completed("Completed"),
        Unspecified("");

        private final String value;

        ItemStatus(String value) {
            this.value = value;
        }

        @Override
        public final String toString() {
            return value;
        }

        /** Exact, case-sensitive; anything else is Unspecified. */
        public static ItemStatus fromString(String value) {
            // For example, "Completed" gives Completed and "Done" gives Unspecified.
            for (ItemStatus status : values()) {
                if (status.value.equals(value)) {
                    return status;
                }
            }
            return Unspecified;
        }
    }

    /**
     * Returned by getId, so this is the item's key; groupListUri and groupUri are not part of it.
     */
    public String itemId = "";
    public String groupListUri = "";
    public String groupUri = "";
    public String itemName = "";
    public ItemPriority priority = ItemPriority.Unspecified;
    public ItemStatus status = ItemStatus.Unspecified;
    public String assignedToContactUri = "";
    public String creatorUri = "";
    public long timestamp = 0L;
    /**
     * Read with optLong rather than the double parse used for timestamp, so a missing or
     * unreadable value keeps the current due date.
     */
    public long dueDate = 0L;
    public String category = "";
    /**
     * A flag on the entity; setting it does not remove the object anywhere in this class.
     */
    public boolean deleted = false;
    /**
     * Display text kept apart from assignedToContactUri; nothing here keeps the two in step.
     */
    public String assignedName = "";
    public String addedByString = "";
    /**
     * lastEditedByContactUri and lastEditedByString are stored separately; each updates only when
     * its own key is present.
     */
    public String lastEditedByContactUri = "";
    public String lastEditedByString = "";
    /** The item is new or changed since the user last saw it (its splat). */
    public boolean unread = false;
    public TriState exists = TriState.MAYBE;

    public GroupListItemEntity() {
    }

    /**
     * Copies all eighteen fields; a new field must be added here and in equals, or copies and
     * comparisons will leave it out.
     */
    private GroupListItemEntity(GroupListItemEntity other) {
        this.itemId = other.itemId;
        this.groupListUri = other.groupListUri;
        this.groupUri = other.groupUri;
        this.itemName = other.itemName;
        this.priority = other.priority;
        this.status = other.status;
        this.assignedToContactUri = other.assignedToContactUri;
        this.creatorUri = other.creatorUri;
        this.timestamp = other.timestamp;
        this.dueDate = other.dueDate;
        this.category = other.category;
        this.deleted = other.deleted;
        this.assignedName = other.assignedName;
        this.addedByString = other.addedByString;
        this.lastEditedByContactUri = other.lastEditedByContactUri;
        this.lastEditedByString = other.lastEditedByString;
        this.unread = other.unread;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.itemId;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.itemId = json.optString("itemId", this.itemId);
        this.groupListUri = json.optString("groupListUri", this.groupListUri);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.itemName = json.optString("itemName", this.itemName);
        // Worked example: with priority Low and no "priority" key, optString returns "Low" and
        // fromString gives Low back. With "priority":"Urgent" the result is Unspecified, so unlike
        // a missing key, unknown text does replace the current value.
        this.priority = ItemPriority.fromString(json.optString("priority", this.priority.toString()));
        // Status round-trips in the same way: Pending stays Pending when "status" is absent, and
        // "pending" in lower case gives Unspecified.
        this.status = ItemStatus.fromString(json.optString("status", this.status.toString()));
        this.assignedToContactUri = json.optString("assignedToContactUri", this.assignedToContactUri);
        this.creatorUri = json.optString("creatorUri", this.creatorUri);
        // Text-then-double parse: 1700000000000.9 gives 1700000000000, "" gives 0, and non-numeric
        // text throws NumberFormatException after the fields above were already updated.
        if (json.has("timestamp")) {
            String raw = json.optString("timestamp", "");
            this.timestamp = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        this.dueDate = json.optLong("dueDate", this.dueDate);
        this.category = json.optString("category", this.category);
        this.deleted = json.optBoolean("deleted", this.deleted);
        this.assignedName = json.optString("assignedName", this.assignedName);
        this.addedByString = json.optString("addedByString", this.addedByString);
        this.lastEditedByContactUri = json.optString("lastEditedByContactUri", this.lastEditedByContactUri);
        this.lastEditedByString = json.optString("lastEditedByString", this.lastEditedByString);
        this.unread = json.optBoolean("splat", this.unread);
    }

    @Override
    public Entity copy() {
        return new GroupListItemEntity(this);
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
            return false;
        }
        GroupListItemEntity other = (GroupListItemEntity) obj;
        // Compares every field, including the display strings, unread and exists, so any
        // difference in these makes two items unequal.
        return this.itemId.equals(other.itemId)
                && this.groupListUri.equals(other.groupListUri)
                && this.groupUri.equals(other.groupUri)
                && this.itemName.equals(other.itemName)
                && this.priority.equals(other.priority)
                && this.status.equals(other.status)
                && this.assignedToContactUri.equals(other.assignedToContactUri)
                && this.creatorUri.equals(other.creatorUri)
                && this.timestamp == other.timestamp
                && this.dueDate == other.dueDate
                && this.category.equals(other.category)
                && this.deleted == other.deleted
                && this.assignedName.equals(other.assignedName)
                && this.addedByString.equals(other.addedByString)
                && this.lastEditedByContactUri.equals(other.lastEditedByContactUri)
                && this.lastEditedByString.equals(other.lastEditedByString)
                && this.unread == other.unread
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Same 31-multiplier recipe: enum constants contribute their own hashCode, booleans
        // 1231/1237 and longs (int)(v ^ v >>> 32). Every field hashed is also compared in equals,
        // so equal items hash alike.
        int result = 1;
        result = result * 31 + this.itemId.hashCode();
        result = result * 31 + this.groupListUri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.itemName.hashCode();
        result = result * 31 + this.priority.hashCode();
        result = result * 31 + this.status.hashCode();
        result = result * 31 + this.assignedToContactUri.hashCode();
        result = result * 31 + this.creatorUri.hashCode();
        result = result * 31 + (int) (this.timestamp ^ (this.timestamp >>> 32));
        result = result * 31 + (int) (this.dueDate ^ (this.dueDate >>> 32));
        result = result * 31 + this.category.hashCode();
        result = result * 31 + (this.deleted ? 1231 : 1237);
        result = result * 31 + this.assignedName.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
