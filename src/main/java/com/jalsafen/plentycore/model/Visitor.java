/*
 * Holds a visitor read from a database row: its id and whether it is new.
 */
package com.jalsafen.plentycore.model;

import android.database.Cursor;

public final class Visitor {

      public final static Model.Factory<Model> factory = new Model.Factory<>(new Model.Creator<Model>() {});
      public final String visitorId;
      public final boolean isNew;

      private Visitor(String visitorId, boolean isNew) {
            this.visitorId = visitorId;
            this.isNew = isNew;
      }

      @Override
      public final int hashCode() {
            // Negating the hash for new visitors keeps it consistent with equals, which compares
            // both the id and the flag.
            int hashCode = visitorId.hashCode();
            hashCode *= (isNew ? -1 : 1);
            return hashCode;
      }

      @Override
      public final boolean equals(Object o) {
            return o instanceof Visitor && isNew == ((Visitor) o).isNew && visitorId.equals(((Visitor) o).visitorId);
      }

      @Override
      public final String toString() {
            return String.format("Visitor(%s, %s)", visitorId, isNew);
      }

      /**
       * The cursor must sit on a row whose column 0 is the id and column 1 an integer flag, where
       * any non-zero value means new.
       */
      public static Visitor fromCursor(Cursor cursor) {
            String visitorId = cursor.getString(0);
            boolean isNew = cursor.getInt(1) != 0;
            return new Visitor(visitorId, isNew);
      }
}
