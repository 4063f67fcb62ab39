package com.jalsafen.plentycore.model;

import android.database.Cursor;

/**
 * The current visit as read from the Visits table: its id, its visitor, whether it has expired and
 * whether it was already sent to the server.
 */
public final class PlentyResponse implements VisitValues {

      public static final VisitValues.VisitValuesBase<VisitValues> factory =
                  new VisitValues.VisitValuesBase<>(new VisitValues.Creator<VisitValues>() {});

      public final String id;
      public final String visitId;
      public final String visitorId;
      public final boolean expired;
      public final boolean alreadySent;

      private PlentyResponse(String id, String visitorId, boolean expired, boolean alreadySent) {
            this.id = id;
            this.visitId = id;
            this.visitorId = visitorId;
            this.expired = expired;
            this.alreadySent = alreadySent;
      }

      /**
       * The cursor must sit on a row of: id, visitorId, expired flag, already_sent.
       */
      public static PlentyResponse fromCursor(Cursor cursor) {
            return new PlentyResponse(cursor.getString(0), cursor.getString(1), cursor.getInt(2) != 0, cursor.getInt(3) != 0);
      }

      @Override
      public final String toString() {
            return String.format("Visit(%s, %s, %s, %s)", id, visitorId, expired, alreadySent);
      }
}
