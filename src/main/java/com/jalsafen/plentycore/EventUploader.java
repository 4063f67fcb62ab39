package com.jalsafen.plentycore;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsafen.plentycore.api.PlentyApi;
import com.jalsafen.plentycore.model.EventRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs on PlentyExecutors.eventExecutor once a visit upload has returned: marks the stored visit as
 * sent. The event batch task reads its batches and drops the sent events through it.
 */
public final class EventUploader implements Callable<Void> {

      private final EventDatabase database;

      public EventUploader(EventDatabase database) {
            this.database = database;
      }

      @Override
      public final Void call() {
            database.database.execSQL("UPDATE Visits SET already_sent = 1");
            return null;
      }

      /**
       * Up to limit of the oldest stored events, all of the visit of the oldest one; null when no
       * event is stored.
       */
      public final EventRecord nextBatch(int limit) {
            Cursor cursor = database.database.rawQuery(
                  "SELECT id, visitorId, visitId, name, properties, created_at FROM Events WHERE visitId = "
                  + "(SELECT visitId FROM Events ORDER BY created_at, rowid LIMIT 1) ORDER BY created_at, rowid LIMIT ?",
                  new String[] {String.valueOf(limit)});
            try {
                  if (!cursor.moveToFirst()) {
                        return null;
                  }
                  String visitorId = cursor.getString(1);
                  String visitId = cursor.getString(2);
                  List<String> ids = new ArrayList<>();
                  List<PlentyApi.EventBody> events = new ArrayList<>();
                  do {
                        JsonObject properties = new JsonParser().parse(cursor.getString(4)).getAsJsonObject();
                        ids.add(cursor.getString(0));
                        events.add(new PlentyApi.EventBody(cursor.getString(0), visitId, cursor.getString(3), properties, cursor.getString(5), null));
                  } while (cursor.moveToNext());
                  return new EventRecord(visitorId, visitId, ids, events);
            } finally {
                  cursor.close();
            }
      }

      /**
       * Drops the events of a batch that the server took.
       */
      public final void remove(EventRecord record) {
            for (String id : record.eventIds) {
                  database.database.delete("Events", "id = ?", new String[] {id});
            }
      }
}
