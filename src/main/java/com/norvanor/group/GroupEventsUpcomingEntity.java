/*
 * Holds one upcoming group event as a mutable Entity keyed by uri. fromJson patches it from JSON,
 * copy duplicates it, and equals and hashCode compare it by value. start and end go through the
 * same string-to-double-to-long parse. editable is a TriState that stays MAYBE until a JSON object
 * carries that key.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * An upcoming event of a group, keyed by uri.
 */
public class GroupEventsUpcomingEntity implements Entity {
    public String uri = "";
    public String groupUri = "";
    public String subject = "";
    public String location = "";
    /**
     * A whole number after truncation; see the parse in fromJson.
     */
    public long start = 0L;
    public long end = 0L;
    public boolean allDayEvent = false;
    /** Whether the user may change or delete the event. */
    public TriState editable = TriState.MAYBE;
    public TriState exists = TriState.MAYBE;

    public GroupEventsUpcomingEntity() {
    }

    /**
     * Copies every field, including editable and exists; reassigning a field on the copy does not
     * affect this object.
     */
    private GroupEventsUpcomingEntity(GroupEventsUpcomingEntity other) {
        this.uri = other.uri;
        this.groupUri = other.groupUri;
        this.subject = other.subject;
        this.location = other.location;
        this.start = other.start;
        this.end = other.end;
        this.allDayEvent = other.allDayEvent;
        this.editable = other.editable;
        this.exists = other.exists;
    }

    @Override
    public String getId() {
        return this.uri;
    }

    /**
     * Keys missing from json keep the current value.
     */
    @Override
    public void fromJson(JSONObject json) {
        this.uri = json.optString("uri", this.uri);
        this.groupUri = json.optString("groupUri", this.groupUri);
        this.subject = json.optString("subject", this.subject);
        this.location = json.optString("location", this.location);
        // For example, "start": 1700000000000.7 is read as text, parsed to a double and cast,
        // leaving 1700000000000. An empty value gives 0, and non-numeric text throws
        // NumberFormatException, with the fields set before it already changed.
        if (json.has("start")) {
            String raw = json.optString("start", "");
            this.start = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        // Parsed on its own; nothing here checks end against start.
        if (json.has("end")) {
            String raw = json.optString("end", "");
            this.end = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        this.allDayEvent = json.optBoolean("allDayEvent", this.allDayEvent);
        // A present key gives YES or NO. optBoolean with no default returns false for anything
        // that is not a boolean or "true"/"false" text, so such a value gives NO. An absent key
        // keeps the prior value, which is MAYBE on a fresh object.
        if (json.has("editable")) {
            this.editable = json.optBoolean("editable") ? TriState.YES : TriState.NO;
        }
    }

    @Override
    public Entity copy() {
        return new GroupEventsUpcomingEntity(this);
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
        // Identity first, then exact class, then each field; exists is compared too, so equality
        // depends on it.
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GroupEventsUpcomingEntity other = (GroupEventsUpcomingEntity) obj;
        return this.uri.equals(other.uri)
                && this.groupUri.equals(other.groupUri)
                && this.subject.equals(other.subject)
                && this.location.equals(other.location)
                && this.start == other.start
                && this.end == other.end
                && this.allDayEvent == other.allDayEvent
                && this.editable == other.editable
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        // Uses the 31-multiplier recipe, with start and end folded as (int)(v ^ v >>> 32). Every
        // field hashed is also compared in equals, so equal events hash alike.
        int result = 1;
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.subject.hashCode();
        result = result * 31 + this.location.hashCode();
        result = result * 31 + (int) (this.start ^ (this.start >>> 32));
        result = result * 31 + (int) (this.end ^ (this.end >>> 32));
        result = result * 31 + (this.allDayEvent ? 1231 : 1237);
        result = result * 31 + this.exists.hashCode();
        return result;
    }
}
