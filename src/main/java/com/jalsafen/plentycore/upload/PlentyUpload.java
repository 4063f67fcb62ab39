package com.jalsafen.plentycore.upload;

import android.content.Context;

import com.jalsafen.plentycore.EventDatabase;
import com.jalsafen.plentycore.EventUploader;
import com.jalsafen.plentycore.api.PlentyApi;
import com.jalsafen.plentycore.executor.Executors2;

import java.util.concurrent.Future;

/**
 * Starts uploads in the background: the current visit (followed by the events), or just the
 * recorded events.
 */
public final class PlentyUpload {
    private PlentyUpload() {
    }

    public static Future<?> sendVisit(Context context, EventDatabase database, PlentyApi api) {
        return Executors2.visitExecutor.submit(new VisitSender(context, database, api));
    }

    public static Future<Void> sendEvents(EventDatabase database, PlentyApi api, int limit) {
        return Executors2.eventExecutor.submit(new EventUploader(database, api, limit));
    }
}
