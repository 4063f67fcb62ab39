/*
 * Runnable that asks the uploader to flush the tracker's stored events through its API, passing
 * the fixed value 1000.
 */
package com.norvanor.adapters.trackers.plenty;

import com.jalsafen.plentycore.upload.TrackingUploader;

public final class FlushVisitTask
  implements Runnable
{
  final PlentyTracker tracker;
  
  public FlushVisitTask(PlentyTracker tracker)
  {
    this.tracker = tracker;
  }
  
  @Override
  public final void run()
  {
    TrackingUploader.flush(tracker.plentyConfig, tracker.api, 1000);
  }
}
