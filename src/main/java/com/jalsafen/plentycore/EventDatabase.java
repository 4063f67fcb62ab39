/*
 * Persists one visitor row and one visit row in SQLite and appends event rows that carry their
 * ids. Public calls run on PlentyExecutors.eventExecutor, where ensureVisit reads the current
 * visit and, if it is missing or stale, rebuilds it through ensureVisitor. A visitor turns stale
 * 720 days after created_at. A visit turns stale 1800 seconds after updated_at, and each
 * successful read moves updated_at to now. getInstance creates one shared helper on first use, and
 * every instance after that opens its database from it.
 */
package com.jalsafen.plentycore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalsafen.plentycore.executor.PlentyExecutors;
import com.jalsafen.plentycore.model.EventDatabaseHelper;
import com.jalsafen.plentycore.model.EventValues;
import com.jalsafen.plentycore.model.Model;
import com.jalsafen.plentycore.model.PlentyResponse;
import com.jalsafen.plentycore.model.VisitValues;
import com.jalsafen.plentycore.model.Visitor;

import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps the visitor, its current visit and tracked events in SQLite. Public work is submitted to
 * PlentyExecutors.eventExecutor, and callers receive a Future.
 */
public class EventDatabase {

    /**
     * Passed as the argument array to the queries and deletes here, none of which use
     * placeholders.
     */
    static final String[] noArgs = new String[0];

    /**
     * Incremented once per getInstance call, inside the class lock.
     */
    private static AtomicInteger instanceCount = new AtomicInteger(0);

    /**
     * Created on the first getInstance call and reused afterwards, so the Context given to later
     * calls is ignored.
     */
    private static EventDatabaseHelper databaseHelper;

    final SQLiteDatabase database;

    /**
     * When non-null at the first getInstance call, it supplies the helper in place of one built
     * from the Context.
     */
    private static HelperProvider helperProvider;

    private EventDatabase(SQLiteOpenHelper helper) {
        // Opening a writable database may create or upgrade it, so construction can do disk work
        // on the calling thread.
        database = helper.getWritableDatabase();
    }

    /**
     * The Future yields the current visit, or a freshly created one if the old one was missing or
     * stale.
     */
    public final Future<PlentyResponse> recordVisitAsync() {
        return PlentyExecutors.eventExecutor.submit(new Callable<PlentyResponse>() {
            @Override
            public final PlentyResponse call() throws Exception {
                return EventDatabase.this.ensureVisit();
            }
        }
        );
    }

    /**
     * When no visitor exists or the stored one is at least 720 days old, both tables are wiped and
     * a new visitor with a random UUID is inserted. Visits are cleared too, so no visit keeps
     * pointing at the discarded visitor id.
     */
    private Visitor ensureVisitor() {
        Visitor visitor;
        try {
            visitor = queryVisitor();
        } catch (NoSuchElementException e) {
            // Missing or expired visitor: start over with a fresh visitor and no visits
            database.delete("Visitor", "", noArgs);
            database.delete("Visits", "", noArgs);
            database.insert("Visitor", null, new Model.ModelBuilder().setId(UUID.randomUUID().toString()).getValues());
            visitor = queryVisitor();
        }
        return visitor;
    }

    /**
     * On the rebuild path, Visits is emptied before the insert, so that table then holds exactly
     * one row, linked to the current visitorId.
     */
    final PlentyResponse ensureVisit() {
        VisitValues.VisitValuesBase<VisitValues> factory;
        PlentyResponse response;
        try {
            response = queryVisit();
        } catch (NoSuchElementException e) {
            Visitor visitor = ensureVisitor();
            database.delete("Visits", "", noArgs);
            SQLiteDatabase db = database;
            factory = PlentyResponse.factory;
            db.insert("Visits", null, new VisitValues.VisitValuesBuilder()
                    .setId(UUID.randomUUID().toString())
                    .setVisitorId(visitor.visitorId).getValues());
            response = queryVisit();
        }
        return response;
    }

    private Visitor queryVisitor() {
        // julianday differences are in days, so the second column is 1 once created_at is at least
        // 12 * 60 = 720 days old, and Visitor.fromCursor turns that flag into isNew.
        Cursor cursor = database.rawQuery(""
            + "SELECT id, julianday(CURRENT_TIMESTAMP) - julianday(created_at) >= "
            + 12 * 60
            + " FROM Visitor", noArgs);
        try {
            // An empty table and a stale row throw the same exception, so callers handle both by
            // recreating.
            if (!cursor.moveToFirst() || Visitor.fromCursor(cursor).isNew) {
                throw new NoSuchElementException("Tidak ditemukan");
            }
            return Visitor.fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    private PlentyResponse queryVisit() {
        // Checked first so that a stale visitor has already cleared Visits before the visit row is
        // read.
        ensureVisitor();
        // strftime('%s') yields epoch seconds, so the third column is 1 at 1800 seconds of
        // idleness. For example, a visit last touched 29 minutes ago gives 1740 < 1800, so the
        // flag is 0 and the visit is kept.
        Cursor cursor = database.rawQuery(""
            + "SELECT id, visitorId, " +
            "strftime('%s', CURRENT_TIMESTAMP) - strftime('%s', updated_at) >= "
            + 30 * 60
            + ", already_sent FROM Visits",
         noArgs);
        try {
            if (!cursor.moveToFirst() || PlentyResponse.fromCursor(cursor).expired) {
                throw new NoSuchElementException("Tidak ditemukan");
            }
            // Touching the visit keeps the current session alive
            database.execSQL("UPDATE Visits SET updated_at = CURRENT_TIMESTAMP");
            return PlentyResponse.fromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    static String newUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The Future yields the new event's UUID, or "" when nothing was stored.
     */
    public final Future<String> trackEvent(String updatedTitle, String updatedInfo) {
        final String eventName = updatedTitle;
        final String eventValues = updatedInfo;

        return PlentyExecutors.eventExecutor.submit(new Callable<String>() {

            @Override
            public String call() throws Exception {
                String currentId;
                // An empty value object "{}" or an empty name skips the insert entirely.
                if ("{}".equals(eventValues) || "".equals(eventName)) {
                    currentId = "";
                } else {
                    currentId = newUuid();
                    Long timeSpent = null;
                    // Each ensureVisit call here also refreshes the visit's updated_at, so
                    // tracking an event keeps the session alive.
                    EventValues.ValuesBuilder values = new EventValues.ValuesBuilder()
                            .setId(currentId)
                            .setVisitorId(ensureVisit().visitorId)
                            .setVisitId(ensureVisit().visitId)
                            .setName(eventName)
                            .setValues(eventValues);

                    if (timeSpent != null && timeSpent > 0) {
                        values.setTimeSpent(timeSpent);
                    }

                    database.insert("Events", null, values.getValues());
                }
                return currentId;
            }
        });
    }

    /**
     * The lock makes the null check and helper creation atomic, so concurrent first calls build
     * only one helper.
     */
    public static EventDatabase getInstance(Context c) {
        synchronized (EventDatabase.class) {
            if (databaseHelper == null) {
                if (helperProvider == null) {
                    databaseHelper = new EventDatabaseHelper(c);
                } else {
                    databaseHelper = helperProvider.getHelper();
                }
            }
            instanceCount.incrementAndGet();
        }
        return new EventDatabase(databaseHelper);
    }

    /**
     * Lets a different helper replace the Context-built one, provided it is in place before the
     * helper is first created.
     */
    interface HelperProvider {
        EventDatabaseHelper getHelper();
    }
}
