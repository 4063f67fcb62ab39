package com.jalsafen.plentycore.model;

import android.content.ContentValues;

/**
 * A row of the Visits table.
 */
public final class VisitValues implements Model {

    public static final class VisitValuesBase<T extends Model> {
        public final Model.Creator<T> creator;

        public VisitValuesBase(Model.Creator<T> creator) {
            this.creator = creator;
        }
    }

    /**
     * Collects the column values of one visit; getValues returns the live values.
     */
    public static final class VisitValuesBuilder {
        private final ContentValues values = new ContentValues();

        public final VisitValuesBuilder setId(String id) {
            values.put("id", id);
            return this;
        }

        public final VisitValuesBuilder setVisitorId(String visitorId) {
            values.put("visitorId", visitorId);
            return this;
        }

        public final ContentValues getValues() {
            return values;
        }
    }
}
