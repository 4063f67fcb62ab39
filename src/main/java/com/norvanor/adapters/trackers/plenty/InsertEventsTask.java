package com.norvanor.adapters.trackers.plenty;

import com.norvanor.log.Logger;
import com.jalsafen.plentycore.PlentyEvent;
import com.jalsafen.plentycore.model.PlentyResponse;
import com.jalsafen.plentycore.upload.TrackingUploader;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runs three steps in order: wait for the insert, possibly send the visit, then flush unless
 * event.plentyEnabled is set.
 */
public final class InsertEventsTask
  implements Runnable
{
  final PlentyTracker tracker;
  final Future insertFuture;
  final Future responseFuture;
  final PlentyEvent event;
  
  public InsertEventsTask(PlentyTracker tracker, Future insertFuture, Future responseFuture, PlentyEvent event)
  {
    this.tracker = tracker;
    this.insertFuture = insertFuture;
    this.responseFuture = responseFuture;
    this.event = event;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // A failed or interrupted insert is only logged, and the later steps still run.
      insertFuture.get();
    }
    catch (ExecutionException|InterruptedException e)
    {
      Logger.error(e, "Inserting Events", new Object[0]);
    }
    try
    {
      // Upload the visit when the response future reports it is not done yet
      if (!((PlentyResponse)responseFuture.get()).alreadySent) {
        TrackingUploader.sendVisit(tracker.context, tracker.plentyConfig, tracker.api);
      }
    }
    catch (Exception e)
    {
      Logger.debug(e, "Send Plenty Visit", new Object[0]);
    }
    if (!event.plentyEnabled) {
      TrackingUploader.flush(tracker.plentyConfig, tracker.api, 1000);
    }
  }
}
