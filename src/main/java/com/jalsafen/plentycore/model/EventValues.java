package com.jalsafen.plentycore.model;

import android.content.ContentValues;

/**
 * A row of the Events table.
 */
public final class EventValues implements Model {

    /**
     * Collects the column values of one event; getValues returns the live values.
     */
    public static final class ValuesBuilder {
        private final ContentValues values = new ContentValues();

        public final ValuesBuilder setId(String id) {
            values.put("id", id);
            return this;
        }

        public final ValuesBuilder setVisitorId(String visitorId) {
            values.put("visitorId", visitorId);
            return this;
        }

        public final ValuesBuilder setVisitId(String visitId) {
            values.put("visitId", visitId);
            return this;
        }

        public final ValuesBuilder setName(String name) {
            values.put("name", name);
            return this;
        }

        /** The event's properties as a JSON object string. */
        public final ValuesBuilder setValues(String json) {
            values.put("properties", json);
            return this;
        }

        public final ValuesBuilder setTimeSpent(long timeSpent) {
            values.put("time_spent", timeSpent);
            return this;
        }

        public final ContentValues getValues() {
            return values;
        }
    }
}
