package com.jalsafen.plentycore;

import android.database.Cursor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalsafen.plentycore.api.PlentyApi;
import com.jalsafen.plentycore.model.EventRecord;
import com.jalsafen.plentycore.upload.EventsBatchTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Uploads the oldest recorded events, at most limit of them, one batch per visit, and deletes each
 * batch once it is uploaded. A failed batch stays recorded for the next upload.
 */
public final class EventUploader implements Callable<Void> {
    final EventDatabase database;
    final PlentyApi api;
    final int limit;

    public EventUploader(EventDatabase database, PlentyApi api, int limit) {
        this.database = database;
        this.api = api;
        this.limit = limit;
    }

    @Override
    public final Void call() throws Exception {
        Map<String, List<String>> idsByVisit = new LinkedHashMap<>();
        Map<String, EventRecord> records = new LinkedHashMap<>();
        Map<String, List<PlentyApi.EventBody>> bodiesByVisit = new LinkedHashMap<>();
        Cursor cursor = database.database.rawQuery(
                "SELECT id, visitorId, visitId, name, properties, time FROM Events ORDER BY time, rowid LIMIT ?",
                new String[] {Integer.toString(limit)});
        try {
            while (cursor.moveToNext()) {
                String visitorId = cursor.getString(1);
                String visitId = cursor.getString(2);
                String key = visitorId + "\n" + visitId;
                if (!records.containsKey(key)) {
                    records.put(key, new EventRecord(visitorId, visitId));
                    idsByVisit.put(key, new ArrayList<String>());
                    bodiesByVisit.put(key, new ArrayList<PlentyApi.EventBody>());
                }
                String properties = cursor.getString(4);
                JsonObject json = properties == null ? new JsonObject() : new JsonParser().parse(properties).getAsJsonObject();
                idsByVisit.get(key).add(cursor.getString(0));
                bodiesByVisit.get(key).add(new PlentyApi.EventBody(cursor.getString(0), visitId, cursor.getString(3), json, cursor.getString(5), null));
            }
        } finally {
            cursor.close();
        }
        EventsBatchTask batchTask = new EventsBatchTask(api);
        Exception failure = null;
        for (Map.Entry<String, EventRecord> entry : records.entrySet()) {
            try {
                batchTask.send(entry.getValue(), bodiesByVisit.get(entry.getKey()));
            } catch (Exception e) {
                failure = e;
                continue;
            }
            for (String id : idsByVisit.get(entry.getKey())) {
                database.database.delete("Events", "id = ?", new String[] {id});
            }
        }
        if (failure != null) {
            throw failure;
        }
        return null;
    }
}
