/*
 * Creates the SQLite schema for stored visitors, visits and pending events, and on a version
 * change drops and recreates all three tables.
 */
package com.jalsafen.plentycore.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the tracking database with its three tables: the visitor, its visits and the events
 * waiting for upload.
 */
public class EventDatabaseHelper extends SQLiteOpenHelper {

      static final String NAME = "plenty_events.db";
      /**
       * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, which
       * here deletes every stored row.
       */
      static final int VERSION = 1;

      public EventDatabaseHelper(Context context) {
            super(context, NAME, null, VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE Visitor (id TEXT PRIMARY KEY NOT NULL, "
                  + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
            // already_sent starts at 0 for a new visit; both timestamps default to the time of
            // insertion.
            db.execSQL("CREATE TABLE Visits (id TEXT PRIMARY KEY NOT NULL, visitorId TEXT NOT NULL, "
                  + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                  + "updated_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP, "
                  + "already_sent INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE Events (id TEXT PRIMARY KEY NOT NULL, visitorId TEXT NOT NULL, "
                  + "visitId TEXT NOT NULL, name TEXT NOT NULL, properties TEXT NOT NULL, time_spent INTEGER, "
                  + "created_at TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP)");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade keeps no data: each table is dropped if present and onCreate rebuilds
            // the empty schema, so unsent events are lost.
            db.execSQL("DROP TABLE IF EXISTS Events");
            db.execSQL("DROP TABLE IF EXISTS Visits");
            db.execSQL("DROP TABLE IF EXISTS Visitor");
            onCreate(db);
      }
}
