/*
 * A TimerTask that the viewability tracker schedules once its view has stayed visible for the
 * delay. It hands the reporting back to the tracker's handler, records the view event, and then
 * stops further tracking.
 */
package com.norvanor.bali.ui.visibility;

import com.norvanor.Alaskaki;
import com.norvanor.ads.AdRepository;
import com.norvanor.log.Logger;

import java.util.TimerTask;

final class ImpressionTask extends TimerTask {
    final AdViewabilityTracker tracker;

    ImpressionTask(final AdViewabilityTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        // report it back on the tracker's handler
        tracker.handler.post(
                new Runnable() {
                    @Override
                    public final void run() {
                        Logger.debug(
                                "ADS: Ad marked as "
                                +
                                tracker.viewEvent.toString()
                                +
                                " - id:"
                                +
                                tracker.ad.id);

                        Alaskaki.getSessionModel().adsCache
                                .recordNonVideoAction(
                                        tracker.ad,
                                        tracker.viewEvent,
                                        AdRepository.EventFactory.TrackAd.AdContext.Banner,
                                        tracker.position);

                        // The timer is cancelled and the flag cleared so the tracker does not
                        // schedule again.
                        if (tracker.scheduled) {
                            tracker.timer.cancel();
                            tracker.timer.purge();
                            tracker.scheduled = false;
                        }

                        // Stopping the monitor ends re-evaluation, so one tracker reports at most
                        // one impression after a run.
                        tracker.task.stop();
                    }
                });
    }
}
