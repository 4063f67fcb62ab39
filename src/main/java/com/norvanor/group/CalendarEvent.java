/*
 * Holds one calendar event of a group as public fields, updated in place from JSON and compared by
 * value. fromJson reads each field only when its key is present, so repeated calls merge partial
 * updates onto what is already held. The copy constructor copies every field one by one, and copy
 * hands out that new instance.
 */
package com.norvanor.group;

import com.norvanor.chat.core.Entity;
import com.norvanor.util.TriState;
import org.json.JSONObject;

/**
 * An event (appointment) of a group calendar, keyed by uri.
 */
public class CalendarEvent implements Entity {
    public String uri = "";
    public String groupUri = "";
    public String subject = "";
    public String location = "";
    public String notes = "";
    /**
     * start and end hold whatever number the JSON gives, truncated to a whole long; no unit is
     * applied here.
     */
    public long start = 0L;
    public long end = 0L;
    public boolean allDayEvent = false;
    public AccessLevel accessLevel = AccessLevel.Public;
    public String availability = "";
    public String originalUri = "";
    public JSONObject recurrence = new JSONObject();
    /**
     * Stays -1 until a reminderMinutes key is read.
     */
    public long reminderMinutes = -1L;
    public String timeZone = "";
    public TriState exists = TriState.MAYBE;

    public CalendarEvent() {
    }

    private CalendarEvent(CalendarEvent other) {
        this.uri = other.uri;
        this.groupUri = other.groupUri;
        this.subject = other.subject;
        this.location = other.location;
        this.notes = other.notes;
        this.start = other.start;
        this.end = other.end;
        this.allDayEvent = other.allDayEvent;
        this.accessLevel = other.accessLevel;
        this.availability = other.availability;
        this.originalUri = other.originalUri;
        // The JSONObject is shared rather than duplicated, so a change made through one event's
        // recurrence shows in the copy too.
        this.recurrence = other.recurrence;
        this.reminderMinutes = other.reminderMinutes;
        this.timeZone = other.timeZone;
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
        this.notes = json.optString("notes", this.notes);
        // The value is read as text and parsed as a double, so both numbers and numeric strings
        // work: 1700000000000 and "1700000000000.9" both give 1700000000000, and an empty string
        // gives 0. Text that is not a number makes parseDouble throw NumberFormatException out of
        // fromJson.
        if (json.has("start")) {
            String raw = json.optString("start", "");
            this.start = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        // Parsed the same way as start.
        if (json.has("end")) {
            String raw = json.optString("end", "");
            this.end = raw.isEmpty() ? 0L : (long) Double.parseDouble(raw);
        }
        this.allDayEvent = json.optBoolean("allDayEvent", this.allDayEvent);
        // A present key always resets the level, so an unknown value such as "private" in lower
        // case turns an event back to Public.
        if (json.has("accessLevel")) {
            this.accessLevel = AccessLevel.fromString(json.optString("accessLevel"));
        }
        this.availability = json.optString("availability", this.availability);
        this.originalUri = json.optString("originalUri", this.originalUri);
        // Only an object value replaces recurrence; a missing key or a value of another type
        // leaves it as is.
        if (json.optJSONObject("recurrence") != null) {
            this.recurrence = json.optJSONObject("recurrence");
        }
        this.reminderMinutes = json.optLong("reminderMinutes", this.reminderMinutes);
        this.timeZone = json.optString("timeZone", this.timeZone);
    }

    @Override
    public Entity copy() {
        return new CalendarEvent(this);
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
        CalendarEvent other = (CalendarEvent) obj;
        // Every field takes part, exists included; recurrence is compared through its toString
        // text rather than as an object.
        return this.uri.equals(other.uri)
                && this.groupUri.equals(other.groupUri)
                && this.subject.equals(other.subject)
                && this.location.equals(other.location)
                && this.notes.equals(other.notes)
                && this.start == other.start
                && this.end == other.end
                && this.allDayEvent == other.allDayEvent
                && this.accessLevel == other.accessLevel
                && this.availability.equals(other.availability)
                && this.originalUri.equals(other.originalUri)
                && this.recurrence.toString().equals(other.recurrence.toString())
                && this.reminderMinutes == other.reminderMinutes
                && this.timeZone.equals(other.timeZone)
                && this.exists == other.exists;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = result * 31 + this.uri.hashCode();
        result = result * 31 + this.groupUri.hashCode();
        result = result * 31 + this.subject.hashCode();
        result = result * 31 + this.location.hashCode();
        result = result * 31 + this.notes.hashCode();
        // A long is folded into an int by XOR of its high and low halves, as Long.hashCode does;
        // for example 2^32 + 5 gives 1 XOR 5 = 4.
        result = result * 31 + (int) (this.start ^ (this.start >>> 32));
        result = result * 31 + (int) (this.end ^ (this.end >>> 32));
        result = result * 31 + (this.allDayEvent ? 1231 : 1237);
        result = result * 31 + this.accessLevel.hashCode();
        result = result * 31 + this.availability.hashCode();
        result = result * 31 + this.originalUri.hashCode();
        // Hashing the same text that equals compares keeps equal events at equal hashes.
        result = result * 31 + this.recurrence.toString().hashCode();
        result = result * 31 + (int) (this.reminderMinutes ^ (this.reminderMinutes >>> 32));
        result = result * 31 + this.timeZone.hashCode();
        result = result * 31 + this.exists.hashCode();
        return result;
    }

    public enum AccessLevel {
        Public, Private;

        /**
         * Matches the constant names exactly; anything else gives Public.
         */
        public static AccessLevel fromString(String value) {
            for (AccessLevel v : values()) {
                if (v.name().equals(value)) {
                    return v;
                }
            }
            return Public;
        }
    }
}
