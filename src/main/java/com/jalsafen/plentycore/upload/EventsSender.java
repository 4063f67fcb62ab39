/*
 * Wraps one event batch as an upload task that posts the events with the visitor and visit ids
 * from the given record, through the api of the outer EventsBatchTask.
 */
package com.jalsafen.plentycore.upload;

import com.jalsafen.plentycore.model.EventRecord;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Response;

final class EventsSender implements TrackingUploader.UploadTask<ResponseBody> {

      final EventsBatchTask outer;
      final EventRecord record;
      final List events;

      EventsSender(EventsBatchTask outer, EventRecord record, List events) {
            this.outer = outer;
            this.record = record;
            this.events = events;
      }

      @Override
      public final Response<ResponseBody> execute() throws Exception {
            // Runs the request synchronously on the calling thread and returns the raw response,
            // leaving status handling to the caller.
            return outer.api.events(record.visitorId, record.visitId, events).execute();
      }
}
