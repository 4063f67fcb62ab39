package com.norvanor.bali.ui.visibility;

import static java.lang.Math.max;
import static java.lang.Math.min;

import android.os.Handler;
import android.view.View;

import com.norvanor.ads.AdRepository;
import com.norvanor.ads.Promotion;
import com.norvanor.async.MutableValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;

import java.util.Timer;

/**
 * Reports one ad event once the view has stayed in focus and visible enough for delayMs without
 * interruption.
 */
public final class AdViewabilityTracker {
    final Promotion ad;
    final AdRepository.EventFactory.TrackAd.AdAction viewEvent;
    final int delayMs;
    final int position;
    final ObservableMonitor task;
    Timer timer;

    boolean scheduled = false;

    final Handler handler = new Handler();

    /**
     * An object that tracks the visibility of the {@link View} and notifies the repository about
     * the result.
     *
     * @param ad               the observed ad
     * @param view             the view to observe
     * @param listScrollEvents {@link com.norvanor.bali.ui.visibility.ListVisibilityTracker} of
     *                         the list holding the view
     * @param isOnFocus        {@link MutableValue} of whether the view is in focus
     * @param viewEvent        the event to report
     * @param percent          how much of the view, in percent, should be visible in order for it
     *                         to count
     * @param millis           how long the view should be visible before the event is reported
     * @param position         the place in the list that the view was when it was tracked
     */
    public AdViewabilityTracker(
            Promotion ad,
            final View view,
            final ListVisibilityTracker listScrollEvents,
            final MutableValue<Boolean> isOnFocus,
            AdRepository.EventFactory.TrackAd.AdAction viewEvent,
            final int percent,
            final int millis,
            int position) {
        this.ad = ad;

        this.viewEvent = viewEvent;
        delayMs = millis;
        this.position = position;

        // while the view is visible enough, schedule the impression; otherwise cancel it
        task = new ObservableMonitor() {
            @Override
            protected final void evaluate() throws ObservableException {
                // Losing focus or visibility cancels a pending timer, so the delay restarts from
                // zero the next time the view qualifies.
                if ((!isOnFocus.get()) || !computeViewingCriteria()) {
                    if (scheduled) {
                        timer.cancel();
                        timer.purge();
                        scheduled = false;
                    }
                    return;
                }

                // The scheduled flag keeps a single pending timer. Re-evaluations while already
                // scheduled do not restart the delay.
                if (!scheduled) {
                    scheduled = true;
                    timer = new Timer();
                    timer.schedule(new ImpressionTask(AdViewabilityTracker.this), delayMs);
                }
            }

            /**
             * @return true if at least {@code percent} of the view is on screen within the list
             */
            private boolean computeViewingCriteria() {
                // Calculates the onScreen pixels using top/bottom of the list
                // as reported by Android views
                // (that can change while we scroll)
                int onscreen;
                // These getters track the list tracker as a dependency, so each scroll
                // notification re-runs evaluate.
                int listTopOnscreen = listScrollEvents.getTopOnScreen();
                int listBottomOnScreen = listScrollEvents.getBottomOnScreen();
                int[] onScreen = new int[2];
                view.getLocationOnScreen(onScreen);
                int viewTopOnScreen = onScreen[1];
                int viewHeight = view.getHeight();
                int viewBottomOnScreen = viewTopOnScreen + viewHeight;
                // maxTop = max(viewTop, listTop)
                // minBottom = min(listBottom, viewBottom)
                onscreen =
                        min(listBottomOnScreen, viewBottomOnScreen) -
                        max(listTopOnscreen, viewTopOnScreen);

                // Integer division truncates the threshold. Example: a view of height 200 at
                // percent 50 needs 100 pixels. With the list at 300..900 and the view top at 850,
                // onscreen is 900 - 850 = 50, so the view does not count. A view that covers the
                // whole list height still passes even below the threshold.
                if (
                        // never visible if the view is dirty
                        view.isDirty() ||

                        // never visible if onscreen pixels are 0
                        (onscreen <= 0) ||

                        // on screen area is not big enough (and it is not the entire list)
                        (onscreen < (viewHeight * percent) / 100 &&
                         onscreen != listBottomOnScreen - listTopOnscreen)

                   ) {
                    // This view is not large enough on screen
                    return false;
                }

                // enough of the view is visible
                return true;
            }
        };
        task.start();
    }
}
