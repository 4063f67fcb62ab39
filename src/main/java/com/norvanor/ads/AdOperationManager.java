/*
 * Schedules tracking operations for promotions, keeping at most three AdOperations running and
 * queuing the rest in FIFO order. recordAction prunes expired states and ignores actions whose
 * script is empty or whose ad has expired. It then finds or creates the per-ad AdCountingState by
 * id and hands off to scheduleOperation, which drops duplicates before posting or queuing. The
 * shared callback marks the matching state's flag finished on success or failure, frees the
 * running slot and starts the next queued operation. It then tells the listener, with the result
 * flag. All state lives in three plain collections shared by these paths.
 */
package com.norvanor.ads;

import android.content.Context;
import android.os.Looper;

import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.log.Logger;
import com.norvanor.util.TaskExecutor;

import java.util.ArrayList;
import java.util.LinkedList;

public class AdOperationManager {
    static final String logTag;
    private OperationListener listener;
    protected AdOperation.OperationCallback operationCallback;
    protected ArrayList<AdCountingState> countingStates;
    protected ArrayList<AdOperation> runningOperations;
    private Context context;
    protected TaskExecutor scheduler;
    protected LinkedList<AdOperation> queuedOperations;

    public AdOperationManager(final Context context, final OperationListener listener, final TaskExecutor scheduler) {
        this.operationCallback = new AdOperation.OperationCallback() {
            @Override
            public final void onFailed(final AdOperation operation) {
                Logger.info(AdOperationManager.logTag + "Callback received for failed execution of " + operation);
                AdOperationManager.this.pruneExpired();
                AdCountingState correspondingState = null;
                // States are matched by ad id, not by object. If the state was pruned as expired,
                // no flag is set.
                for (final AdCountingState state : AdOperationManager.this.countingStates) {
                    if (operation.countingState.adRecord.id.equals(state.adRecord.id)) {
                        correspondingState = state;
                        break;
                    }
                }
                if (correspondingState != null) {
                    if (operation.action == AdsModel.rendered) {
                        correspondingState.renderCountingFinished = true;
                    } else if (operation.action == AdsModel.viewed) {
                        correspondingState.viewCountingFinished = true;
                    } else if (operation.action == AdsModel.browsed) {
                        correspondingState.browseCountingFinished = true;
                    }
                }
                AdOperationManager.this.runningOperations.remove(operation);
                // Each completion frees one slot and promotes at most one queued op. For example,
                // 3 running with 2 queued gives 2 running after removal, then 3 running with 1
                // queued.
                if (AdOperationManager.this.runningOperations.size() < 3) {
                    final AdOperation next = AdOperationManager.this.queuedOperations.poll();
                    if (next != null) {
                        AdOperationManager.this.runningOperations.add(next);
                        AdOperationManager.this.scheduler.post(next);
                        Logger.info(AdOperationManager.logTag + "Scheduled a queued up operation " + next);
                    }
                } else if (!AdOperationManager.this.queuedOperations.isEmpty()) {
                    Logger.info(AdOperationManager.logTag + "Cannot schedule a queued up operation since already running " + AdOperationManager.this.runningOperations.size() + " operations");
                }
                // The listener hears last, after the next operation is already scheduled.
                AdOperationManager.this.listener.onOperationComplete(operation.countingState.adRecord, operation.action, operation.adPlacement, false);
            }

            @Override
            public final void onSucceeded(final AdOperation operation) {
                Logger.info(AdOperationManager.logTag + "Callback received for successful execution of " + operation);
                AdOperationManager.this.pruneExpired();
                AdCountingState correspondingState = null;
                for (final AdCountingState state : AdOperationManager.this.countingStates) {
                    if (operation.countingState.adRecord.id.equals(state.adRecord.id)) {
                        correspondingState = state;
                        break;
                    }
                }
                if (correspondingState != null) {
                    if (operation.action == AdsModel.rendered) {
                        correspondingState.renderCountingFinished = true;
                    } else if (operation.action == AdsModel.viewed) {
                        correspondingState.viewCountingFinished = true;
                    } else if (operation.action == AdsModel.browsed) {
                        correspondingState.browseCountingFinished = true;
                    }
                }
                AdOperationManager.this.runningOperations.remove(operation);
                if (AdOperationManager.this.runningOperations.size() < 3) {
                    final AdOperation next = AdOperationManager.this.queuedOperations.poll();
                    if (next != null) {
                        AdOperationManager.this.runningOperations.add(next);
                        AdOperationManager.this.scheduler.post(next);
                        Logger.info(AdOperationManager.logTag + "Scheduled a queued up operation " + next);
                    }
                } else if (!AdOperationManager.this.queuedOperations.isEmpty()) {
                    Logger.info(AdOperationManager.logTag + "Cannot schedule a queued up operation since already running " + AdOperationManager.this.runningOperations.size() + " operations");
                }
                AdOperationManager.this.listener.onOperationComplete(operation.countingState.adRecord, operation.action, operation.adPlacement, true);
            }
        };
        this.countingStates = new ArrayList<AdCountingState>();
        this.runningOperations = new ArrayList<AdOperation>();
        this.queuedOperations = new LinkedList<AdOperation>();
        this.context = context;
        this.listener = listener;
        this.scheduler = scheduler;
    }

    static boolean isMainThread() {
        // Looper.myLooper returns null on a thread without a looper, so this is false there and
        // true only on the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * expiryTime is compared in seconds since the epoch; an ad whose expiryTime equals now counts
     * as expired. Expired states are gathered first and removed afterwards, so the list is not
     * changed while it is iterated.
     */
    private void pruneExpired() {
        final long now = System.currentTimeMillis() / 1000L;
        final ArrayList<AdCountingState> expired = new ArrayList<AdCountingState>();
        for (final AdCountingState state : this.countingStates) {
            if (state.adRecord.expiryTime <= now) {
                expired.add(state);
            }
        }
        this.countingStates.removeAll(expired);
    }

    private void scheduleOperation(final AdCountingState adCountingState, final AdRepository.EventFactory.TrackAd.AdAction action, final AdRepository.EventFactory.TrackAd.AdContext adPlacement, final int position) {
        boolean isDuplicate = false;
        // The promotion's own rendered and viewed flags pre-mark counting as finished. Browse has
        // no such flag and relies on the state alone.
        if (adCountingState.adRecord.rendered) {
            adCountingState.renderCountingFinished = true;
        }
        if (adCountingState.adRecord.viewed) {
            adCountingState.viewCountingFinished = true;
        }
        // An action is a duplicate if its counting has already finished or the same action for the
        // same ad id is running or queued.
        if ((action == AdsModel.rendered && adCountingState.renderCountingFinished) || (action == AdsModel.viewed && adCountingState.viewCountingFinished) || (action == AdsModel.browsed && adCountingState.browseCountingFinished)) {
            isDuplicate = true;
        } else {
            for (final AdOperation existingOp : this.runningOperations) {
                if (existingOp.countingState.adRecord.id.equals(adCountingState.adRecord.id) && existingOp.action == action) {
                    isDuplicate = true;
                }
            }
            for (final AdOperation queuedOp : this.queuedOperations) {
                if (queuedOp.countingState.adRecord.id.equals(adCountingState.adRecord.id) && queuedOp.action == action) {
                    isDuplicate = true;
                }
            }
        }
        if (isDuplicate) {
            Logger.info(AdOperationManager.logTag + "Will not record operation=" + action + " for adId=" + adCountingState.adRecord.id + " since it's a duplicate");
            return;
        }
        // Every operation shares this manager's callback and uses the scheduler as its executor.
        final AdOperation op = new AdOperation(adCountingState, action, adPlacement, this.operationCallback, this.scheduler, this.context, position);
        // At most three operations run at a time; the rest wait in the queue.
        if (this.runningOperations.size() < 3) {
            // Added to the running list before posting, so the three-slot count already includes
            // it.
            this.runningOperations.add(op);
            this.scheduler.post(op);
            Logger.info(AdOperationManager.logTag + "Scheduled " + op);
        } else {
            this.queuedOperations.add(op);
            Logger.info(AdOperationManager.logTag + "Queued up " + op);
        }
    }

    /**
     * Accepts only Rendered, Viewed and Browsed; any other action throws IllegalArgumentException.
     */
    final void recordAction(final Promotion adRecord, final AdRepository.EventFactory.TrackAd.AdAction operationType, final AdRepository.EventFactory.TrackAd.AdContext adPlacement, final int position) {
        this.pruneExpired();
        switch (operationType) {
            case Rendered:
            case Viewed:
            case Browsed: {
                final String js = AdUtils.getAdScript(adRecord, operationType);
                // A null or empty script means nothing is scheduled and the listener is never
                // called.
                if (js == null || js.isEmpty()) {
                    Logger.info(AdOperationManager.logTag + "JS for adId=" + adRecord.id + " action=" + operationType + " is empty; ignoring");
                    break;
                }
                final long now = System.currentTimeMillis() / 1000L;
                // Same expiry rule as pruneExpired, so an expired ad never gets a new counting
                // state.
                final boolean isExpired = adRecord.expiryTime <= now;
                if (!isExpired) {
                    AdCountingState correspondingState = null;
                    // The first Promotion object seen for an id is kept. Later calls with another
                    // instance of the same id reuse that state and its stored record.
                    for (final AdCountingState state : this.countingStates) {
                        if (state.adRecord.id.equals(adRecord.id)) {
                            correspondingState = state;
                            break;
                        }
                    }
                    if (correspondingState == null) {
                        final AdCountingState state = new AdCountingState(adRecord);
                        this.countingStates.add(state);
                        correspondingState = state;
                    }
                    this.scheduleOperation(correspondingState, operationType, adPlacement, position);
                    break;
                }
                Logger.info(AdOperationManager.logTag + "Will not record action=" + operationType + " for adId=" + adRecord.id + " because ad is expired");
                break;
            }
            default: {
                throw new IllegalArgumentException(AdOperationManager.logTag + "Cannot record action=" + operationType + " for adId=" + adRecord.id + " type=" + adRecord.promotionType + " subtype" + adRecord.placement);
            }
        }
    }
    static {
        logTag = AdOperationManager.class.getName() + ": ";
    }

    public interface OperationListener {
        void onOperationComplete(Promotion ad, AdRepository.EventFactory.TrackAd.AdAction operationType, AdRepository.EventFactory.TrackAd.AdContext adPlacement, boolean result);
    }
}
