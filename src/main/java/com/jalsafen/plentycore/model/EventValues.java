/*
 * Collects the columns of one Events row into a ContentValues through chained setters. Each setter
 * stores its argument under a fixed key and returns the same builder. getValues hands out that
 * same map, so setters called later still change what a caller already holds.
 */
package com.jalsafen.plentycore.model;

import android.content.ContentValues;

/**
 * Column values of one row of the Events table.
 */
public interface EventValues {

      final class ValuesBuilder {
            /**
             * One map per builder. Setting the same key twice keeps only the last value, because
             * ContentValues.put replaces the earlier entry.
             */
            protected final ContentValues values = new ContentValues();

            public final ContentValues getValues() {
                  return values;
            }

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

            /**
             * The event's properties as a JSON object text.
             */
            public final ValuesBuilder setValues(String properties) {
                  // The key is properties. The text goes in as given, with no check here that it
                  // is JSON.
                  values.put("properties", properties);
                  return this;
            }

            public final ValuesBuilder setTimeSpent(Long timeSpent) {
                  // The boxed Long lets a caller pass null, which ContentValues keeps as a null
                  // entry for time_spent.
                  values.put("time_spent", timeSpent);
                  return this;
            }
      }
}
