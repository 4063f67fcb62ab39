/*
 * Declares two helpers for the Visits table: a builder that puts id and visitorId into a
 * ContentValues under those keys, and a holder that keeps a Creator for a VisitValues type.
 */
package com.jalsafen.plentycore.model;

import android.content.ContentValues;

/**
 * Column values of one row of the Visits table.
 */
public interface VisitValues {

      interface Creator<T extends VisitValues> {
      }

      final class VisitValuesBase<T extends VisitValues> {
            /**
             * Kept as given. The Creator interface declares no methods, so this holder only
             * carries the reference.
             */
            public final Creator<T> creator;

            public VisitValuesBase(Creator<T> creator) {
                  this.creator = creator;
            }
      }

      final class VisitValuesBuilder {
            protected final ContentValues values = new ContentValues();

            public final ContentValues getValues() {
                  return values;
            }

            public final VisitValuesBuilder setId(String id) {
                  values.put("id", id);
                  return this;
            }

            public final VisitValuesBuilder setVisitorId(String visitorId) {
                  values.put("visitorId", visitorId);
                  return this;
            }
      }
}
