/*
 * Defines an empty model marker interface and a ModelBuilder that collects column values in
 * ContentValues.
 */
package com.jalsafen.plentycore.model;

import android.content.ContentValues;

public interface Model{

      interface Creator <T extends Model> {
      }

      public final class Factory<T extends Model> {
            public final Creator<T> creator;

            public Factory(Creator<T> creator) {
                  this.creator = creator;
            }
      }

      final class ModelBuilder{
            protected final ContentValues values = new ContentValues();

            /**
             * Returns the builder's own ContentValues rather than a copy, so later setters change
             * what the caller already holds.
             */
            public final ContentValues getValues(){
                  return values;
            }

            /**
             * Stores the id under the key "id" and returns this builder, so setters can be
             * chained.
             */
            public final ModelBuilder setId(String id){
                  values.put("id", id);
                  return this;
            }
      }
}
