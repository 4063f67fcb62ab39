package com.jalsafen.plentycore.upload;

import com.jalsafen.plentycore.EventDatabase;
import com.jalsafen.plentycore.EventUploader;
import com.jalsafen.plentycore.api.PlentyApi;
import com.jalsafen.plentycore.model.EventRecord;

import java.util.concurrent.Callable;

/**
 * Uploads the stored events batch by batch, each batch under its visit's ids, and drops each batch
 * once the server took it. A failed upload stops the task and leaves the rest stored.
 */
final class EventsBatchTask implements Callable<Void> {

      final PlentyApi api;
      private final EventUploader uploader;
      private final int batchSize;

      EventsBatchTask(EventDatabase database, PlentyApi api, int batchSize) {
            this.api = api;
            this.uploader = new EventUploader(database);
            this.batchSize = batchSize;
      }

      @Override
      public final Void call() throws Exception {
            EventRecord record;
            while ((record = uploader.nextBatch(batchSize)) != null) {
                  TrackingUploader.upload(new EventsSender(this, record, record.events));
                  uploader.remove(record);
            }
            return null;
      }
}
