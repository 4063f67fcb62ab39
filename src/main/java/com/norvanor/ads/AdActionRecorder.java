/*
 * Records ad tracking actions and forwards them to the service layer. Ads are split by whether
 * AdUtils.hasReadyJs reports ready JS: recordVideoAction accepts only those ads,
 * recordNonVideoAction accepts only the others, and both hand off to dispatchAction.
 * dispatchAction sends the tracking event through AdUtils. For rendered, viewed and scripted
 * browse actions it also passes the ad to one lazily created AdOperationManager, which is given
 * this recorder as its listener. Opened and Browsed first dispatch Rendered and Viewed for the
 * same ad, so each ad's flags decide whether those earlier events go out again.
 */
package com.norvanor.ads;

import android.content.Context;
import android.os.Looper;

import com.norvanor.ads.AdRepository.EventFactory.TrackAd.AdAction;
import com.norvanor.ads.AdRepository.EventFactory.TrackAd.AdContext;
import com.norvanor.ads.AdRepository.EventFactory.TrackClientAd.TrackClientAction;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.log.Logger;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.UiUtils;

/**
 * Records ad tracking actions and receives the results of JS-tracked actions
 * through {@link #onOperationComplete}.
 */
public class AdActionRecorder implements AdOperationManager.OperationListener {

    /**
     * Prefix put on every log line from this class, built from the fully qualified class name.
     */
    private static final String logPrefix = AdActionRecorder.class.getName() + ": ";
    protected Context context;
    /**
     * Executor bound to the main thread, created once per recorder and passed to the operation
     * manager when that manager is built.
     */
    protected TaskExecutor clock;
    /**
     * Stays null until the first dispatch that needs it, then holds the single manager returned by
     * getTracker.
     */
    protected AdOperationManager tracker = null;

    public AdActionRecorder(Context context) {
        this.context = context;
        this.clock = HandlerExecutor.createMainThreadExecutor();
    }

    /**
     * Builds the manager on the first call, wiring in this recorder as its listener and clock as
     * its executor, and returns that same instance on every later call.
     */
    private AdOperationManager getTracker() {
        if (tracker == null) {
            tracker = new AdOperationManager(context, this, clock);
        }
        return tracker;
    }

    /**
     * Compares the calling thread's looper with the main looper, so a thread without a looper
     * yields false.
     */
    private static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Only ads with ready JS are dispatched; any other ad is logged as a warning and dropped.
     * containerWidth reaches the operation manager unchanged.
     */
    public final void recordVideoAction(Promotion ad, AdAction action, AdContext context, int containerWidth)
            throws IllegalStateException {
        if (AdUtils.hasReadyJs(ad)) {
            dispatchAction(ad, action, context, containerWidth);
        } else {
            Logger.warn(logPrefix + "Unexpected use of recordVideoAdAction for non-video ad id = " + ad.id);
        }
    }

    /**
     * Static and independent of any recorder state: it always sends Inserted through the
     * cached-event path and never touches the operation manager.
     */
    public static void recordInsertedAction(Promotion ad, AdContext context, boolean autoInserted) throws IllegalStateException {
        AdAction action = AdAction.Inserted;
        AdUtils.trackCachedAdEvent(action, context, ad.id, autoInserted);
    }

    /**
     * Convenience entry for non-video ads that passes a container width of 0.
     */
    public final void recordAction(Promotion ad, AdAction action, AdContext context) throws IllegalStateException {
        recordNonVideoAction(ad, action, context, /*width*/0);
    }

    /**
     * Always sends the Inserted client action through AdUtils.trackQueuedAd for the given record.
     */
    public static void recordInserted(AdRecord adRecord, boolean autoInserted) throws IllegalStateException {
        TrackClientAction action = TrackClientAction.Inserted;
        if (action == TrackClientAction.Inserted) {
            AdUtils.trackQueuedAd(action, adRecord, autoInserted);
        } else {
            Logger.warn("%sCannot record action=%s", logPrefix, action);
        }
    }

    /**
     * Mirror of recordVideoAction: ads with ready JS are skipped with a debug log, and all others
     * are dispatched.
     */
    public final void recordNonVideoAction(Promotion ad, AdAction action, AdContext context, int containerWidth) throws IllegalStateException {
        if (AdUtils.hasReadyJs(ad)) {
            String msg = logPrefix + "Ignoring non-video recordAction for ad id = " + ad.id + " since it is a video ad";
            Logger.debug(msg);
        } else {
            dispatchAction(ad, action, context, containerWidth);
        }
    }

    /**
     * Recursive for composite actions. For example, Opened on an ad whose rendered and viewed
     * flags are false sends Rendered, then Viewed, each in the Banner context, and then Opened in
     * the caller's context.
     */
    private void dispatchAction(Promotion ad, AdAction action, AdContext context, int containerWidth) throws IllegalStateException {
        switch (action) {
            case Rendered:
                // An ad whose rendered flag is already set gets no second Rendered event.
                if (!ad.rendered) {
                    if (!UiUtils.checkCondition(isMainThread(), "Must execute Render tracking event on the main thread")) {
                        Logger.debug(logPrefix + "Recording action=" + action + " for adId=" + ad.id);
                        // The tracking event carries the caller's context, but the operation
                        // manager below is always given Banner.
                        AdUtils.trackAdEvent(action, context, ad.id);
                        AdOperationManager operationManager = getTracker();
                        if (!UiUtils.checkCondition(AdOperationManager.isMainThread(), "Must execute Render tracking event on the main thread")) {
                            Logger.debug(AdOperationManager.logTag + "Recording render for adId=" + ad.id);
                            operationManager.recordAction(ad, AdsModel.rendered, AdContext.Banner, containerWidth);
                        }
                    }
                } else {
                    String msg = logPrefix + "Skipping Rendered event for " + ad.id;
                    Logger.debug(msg);
                }
                break;

            case Viewed:
                // Viewed is gated on the ad's own viewed flag, the same way Rendered is gated
                // above.
                if (!ad.viewed) {
                    Logger.debug(logPrefix + "Recording action=" + action + " for adId=" + ad.id);
                    // Viewed is always reported as Banner, whatever context the caller passed.
                    AdUtils.trackAdEvent(action, AdContext.Banner, ad.id);
                    AdOperationManager operationManager = getTracker();
                    if (!UiUtils.checkCondition(AdOperationManager.isMainThread(), "Must execute Viewed tracking event on the main thread")) {
                        Logger.debug(AdOperationManager.logTag + "Recording viewed for adId=" + ad.id);
                        operationManager.recordAction(ad, AdsModel.viewed, AdContext.Banner, containerWidth);
                    }
                } else {
                    String msg = logPrefix + "Skipping Viewed event for " + ad.id;
                    Logger.debug(msg);
                }
                break;

            case Opened:
                // Rendered and Viewed are dispatched before Opened, so their flag checks still
                // decide whether those two events are sent.
                dispatchAction(ad, AdAction.Rendered, AdContext.Banner, containerWidth);
                dispatchAction(ad, AdAction.Viewed, AdContext.Banner, containerWidth);
                Logger.debug(logPrefix + "Recording action=" + action + " for adId=" + ad.id + " actionContext=" + context);
                AdUtils.trackAdEvent(action, context, ad.id);
                break;

            case Browsed:
                if (!ad.browsed) {
                    if (!UiUtils.checkCondition(isMainThread(), "Must execute Browse tracking event on the main thread")) {
                        // As with Opened, Rendered and Viewed are attempted first, always in the
                        // Banner context.
                        dispatchAction(ad, AdAction.Rendered, AdContext.Banner, containerWidth);
                        dispatchAction(ad, AdAction.Viewed, AdContext.Banner, containerWidth);
                        Logger.debug(logPrefix + "Recording action=" + action + " for adId=" + ad.id + " actionContext=" + context);
                        // Without a browse script the event is sent here. Otherwise the operation
                        // manager runs the script, and its operation sends the event.
                        final String trackingJs = AdUtils.getAdScript(ad, action);
                        if (StringUtils.isEmpty(trackingJs)) {
                            AdUtils.trackAdEvent(action, context, ad.id);
                        } else {
                            AdOperationManager operationManager = getTracker();
                            if (!UiUtils.checkCondition(AdOperationManager.isMainThread(), "Must execute Browse tracking event on the main thread")) {
                                Logger.debug(AdOperationManager.logTag + "Recording browse for adId=" + ad.id);
                                operationManager.recordAction(ad, AdsModel.browsed, context, containerWidth);
                            }
                        }
                    }
                } else {
                    String msg = logPrefix + "Skipping Browsed event for " + ad.id;
                    Logger.debug(msg);
                }
                break;

            case LoadedAndRemovable:
                // When the flag is already set this case does nothing, not even a log line.
                if (!ad.loadedAndRemovable) {
                    Logger.debug(logPrefix + "Recording action=" + action + " for adId=" + ad.id);
                    AdUtils.trackAdEvent(action, AdContext.Banner, ad.id);
                }
                break;

            // Inserted and Unspecified reach this branch; Inserted is recorded through
            // recordInsertedAction instead.
            default:
                Logger.warn(logPrefix + "Cannot record action=" + action);
        }
    }

    @Override
    public final void onOperationComplete(Promotion ad, AdAction action, AdContext context,
                                          boolean wasSuccessful) {
        // Only logs the outcome; a failed operation triggers no retry and sets no flag here.
        Logger.debug(logPrefix + "JS action recorded callback fired for adId=" + ad.id + " action=" + action + " actionContext=" + context +
                " wasSuccessful=" + wasSuccessful);
    }

}
