package com.norvanor.adapters.trackers.plenty;

import com.norvanor.log.Logger;
import com.jalsafen.plentycore.b_2;
import com.jalsafen.plentycore.model.d_2;
import com.jalsafen.plentycore.d.a_2;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runs three steps in order: wait for the insert, possibly send the visit, then flush unless
 * event.c is set.
 */
public final class InsertEventsTask
  implements Runnable
{
  final PlentyTracker tracker;
  final Future insertFuture;
  final Future responseFuture;
  final b_2 event;
  
  public InsertEventsTask(PlentyTracker paramPlentyTracker, Future paramFuture1, Future paramFuture2, b_2 paramEvent)
  {
    tracker = paramPlentyTracker;
    insertFuture = paramFuture1;
    responseFuture = paramFuture2;
    event = paramEvent;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // A failed or interrupted insert is only logged, and the later steps still run.
      insertFuture.get();
    }
    catch (ExecutionException|InterruptedException localInsertException)
    {
      Logger.logException(localInsertException, "Inserting Events", new Object[0]);
    }
    try
    {
      // Upload the visit when the response future reports it is not done yet
      if (!((d_2)responseFuture.get()).c) {
        a_2.a(tracker.context, tracker.plentyConfig, tracker.api);
      }
    }
    catch (Exception localException)
    {
      Logger.logDebug(localException, "Send Plenty Visit", new Object[0]);
    }
    if (!event.c) {
      a_2.a(tracker.plentyConfig, tracker.api, 1000);
    }
  }
}
