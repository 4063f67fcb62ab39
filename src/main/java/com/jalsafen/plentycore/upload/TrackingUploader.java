package com.jalsafen.plentycore.upload;

import android.content.Context;

import com.jalsafen.plentycore.EventDatabase;
import com.jalsafen.plentycore.api.PlentyApi;
import com.jalsafen.plentycore.executor.PlentyExecutors;

import java.io.IOException;
import java.util.concurrent.Future;

import retrofit2.Response;

/**
 * Starts the uploads of the tracking kit: the visit on its own thread, the stored events in
 * batches on the event thread.
 */
public final class TrackingUploader {

      interface UploadTask<T> {
            Response<T> execute() throws Exception;
      }

      private TrackingUploader() {
      }

      /**
       * Runs one upload call; a reply other than 2xx fails it.
       */
      static <T> Response<T> upload(UploadTask<T> task) throws Exception {
            Response<T> response = task.execute();
            if (!response.isSuccessful()) {
                  throw new IOException("Upload failed with HTTP " + response.code());
            }
            return response;
      }

      /**
       * Records the current visit and sends it.
       */
      public static Future<?> sendVisit(Context context, EventDatabase database, PlentyApi api) {
            return PlentyExecutors.visitExecutor.submit(new VisitSender(context, database, api));
      }

      /**
       * Sends the stored events, batchSize a request, until none is left.
       */
      public static Future<Void> flush(EventDatabase database, PlentyApi api, int batchSize) {
            return PlentyExecutors.eventExecutor.submit(new EventsBatchTask(database, api, batchSize));
      }
}
