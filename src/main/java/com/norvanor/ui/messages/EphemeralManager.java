/*
 * EphemeralManager, shared by the ephemeral rows, opens ephemeral messages and times how long they
 * stay viewable. onEphemeralPressed opens a text or image viewer. If no countdown is tracked for
 * the id yet, it also registers a screenshot listener and starts a CountdownTask. The task updates
 * the viewer's time and any registered progress bar; when time runs out, it closes the viewer and
 * removes the id from every map. Presence in progressBars means a countdown is running, and
 * closeExisting checks exactly that.
 */
package com.norvanor.ui.messages;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.norvanor.async.ObservableException;
import com.norvanor.chat.EphemeralMetaData;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.EphemeralViewActivity;
import com.norvanor.util.EphemeralScreenshotListener;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.ScreenshotDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class EphemeralManager {
    /**
     * One entry for each running countdown, keyed by metadata id; the value is overwritten just
     * before the entry is removed at expiry.
     */
    public final HashMap<String, ObservableValue<String>> progressBars = new HashMap();
    /**
     * Set true when a viewer is opened, and set false when the countdown for the image the viewer
     * shows ends.
     */
    public final ObservableValue<Boolean> viewingEphemeral = new ObservableValue(Boolean.valueOf(false));
    public final ObservableValue<Boolean> ready = new ObservableValue(Boolean.valueOf(false));
    Context context;
    /**
     * Running countdown tasks; each removes itself when its time runs out.
     */
    public List<CountdownTask> countdowns = new ArrayList();
    /**
     * Screenshot listener for each id, registered when the countdown starts and unregistered when
     * it ends.
     */
    public HashMap<String, EphemeralScreenshotListener> ephemeralLocks = new HashMap();
    /**
     * A Handler made with no arguments uses the looper of the thread that builds the manager, so
     * countdown steps run on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Row bars that show each countdown; rows add entries through putProgressBar, and expiry
     * removes them.
     */
    public HashMap<String, ProgressBar> progressBarViews = new HashMap();

    public EphemeralManager(Context context) {
        this.context = context;
    }

    /**
     * A later call for the same id replaces the earlier bar, so only the most recently bound row
     * is updated.
     */
    public final void putProgressBar(String id, ProgressBar countdownProgress) {
        this.progressBarViews.put(id, countdownProgress);
    }

    /**
     * If a countdown is already running for the id, the viewer is reopened and the remaining time
     * keeps running rather than restarting. A null message selects the image viewer with the given
     * picture.
     */
    public final void onEphemeralPressed(EphemeralMetaData ephemeralMetaData, DecoratedMessage message, PictureTransfer picture) {
        String messageId = ephemeralMetaData.id;
        if (closeExisting(messageId)) {
            if (message == null) {
                openViewer(picture, ephemeralMetaData);
            } else {
                openViewer(message, ephemeralMetaData);
            }
            this.viewingEphemeral.setValue(Boolean.valueOf(true));
        } else {
            this.ready.setValue(Boolean.valueOf(true));
            if (this.ready.get().booleanValue()) {
                Logger.info("Ephemeral message pressed, ephemeralMetadataId " + messageId, EphemeralBubbleHolder.class);
                this.viewingEphemeral.setValue(Boolean.valueOf(true));
                this.ready.setValue(Boolean.valueOf(false));
                // Added before the countdown starts, so closeExisting reports the id as active
                // from this point on.
                this.progressBars.put(messageId, new ObservableValue(messageId));
                if (message == null) {
                    openViewer(picture, ephemeralMetaData);
                } else {
                    openViewer(message, ephemeralMetaData);
                }
                EphemeralScreenshotListener ephemeralLock = new EphemeralScreenshotListener(messageId);
                ScreenshotDetector.register(ephemeralLock);
                this.ephemeralLocks.put(messageId, ephemeralLock);
                long durationSeconds = ephemeralMetaData.duration;
                CountdownTask countdown = new CountdownTask();
                countdown.startTime = SystemClock.elapsedRealtime();
                // Seconds are converted to milliseconds; a duration of 10 gives 10000.
                countdown.duration = (int) (1000 * durationSeconds);
                countdown.metadataId = messageId;
                // The first step runs right away, so the bar and the viewer show the full time at
                // once; each step then posts the next.
                countdown.run();
                this.countdowns.add(countdown);
            }
        }
    }

    /**
     * Returns true only while a countdown entry exists for the id. It opens or closes nothing
     * itself, and get may throw ObservableException.
     */
    public final boolean closeExisting(String ephemeralId) throws ObservableException {
        if (this.progressBars.get(ephemeralId) != null) {
            this.progressBars.get(ephemeralId).get();
            return true;
        }
        return false;
    }

    private void openViewer(DecoratedMessage message, EphemeralMetaData ephemeralMetaData) {
        EphemeralViewActivity.startText(this.context, message, ephemeralMetaData);
    }

    private void openViewer(PictureTransfer picture, EphemeralMetaData ephemeralMetaData) {
        EphemeralViewActivity.startImage(this.context, picture, ephemeralMetaData);
    }

    /**
     * Only the manager can create a task; it sets the start time, duration and id before the first
     * run.
     */
    public final class CountdownTask implements Runnable {
        private long startTime;
        private int duration;
        private String metadataId;

        private CountdownTask() {
        }

        @Override
        public final void run() {
            // For example, with a start of 5000, a duration of 10000 and a current time of 8000,
            // 7000 ms remain; the bar gets a max of 10000 and a progress of 7000, so it drains
            // from full to empty.
            long remaining = this.duration + this.startTime - SystemClock.elapsedRealtime();
            if (remaining >= 0L) {
                EphemeralManager manager = EphemeralManager.this;
                int remainingMs = (int) remaining;
                int total = this.duration;
                String id = this.metadataId;
                // The viewer's clock is updated only while the viewer shows this id.
                if (id.equals(EphemeralViewActivity.getCurrentImageId())) {
                    EphemeralViewActivity.updateTime(manager.context, remainingMs, total);
                }
                if (manager.progressBarViews.get(id) != null) {
                    manager.progressBarViews.get(id).setMax(total);
                    manager.progressBarViews.get(id).setProgress(remainingMs);
                }
                // Re-posts itself until the timer has run out
                EphemeralManager.this.handler.post(this);
            } else {
                // Expiry cleanup; each map is checked first, so ids without an entry are skipped.
                if (EphemeralManager.this.progressBars.get(this.metadataId) != null) {
                    EphemeralManager.this.progressBars.get(this.metadataId).setValue("");
                    EphemeralManager.this.progressBars.remove(this.metadataId);
                }
                // The viewer is stopped, and viewingEphemeral cleared, only if the viewer is still
                // showing this id.
                if (this.metadataId.equals(EphemeralViewActivity.getCurrentImageId())) {
                    EphemeralViewActivity.stop(EphemeralManager.this.context);
                    EphemeralManager.this.viewingEphemeral.setValue(Boolean.valueOf(false));
                }
                if (EphemeralManager.this.progressBarViews.get(this.metadataId) != null) {
                    EphemeralManager.this.progressBarViews.remove(this.metadataId);
                }
                if (EphemeralManager.this.ephemeralLocks.get(this.metadataId) != null) {
                    ScreenshotDetector.unregister(EphemeralManager.this.ephemeralLocks.get(this.metadataId));
                    EphemeralManager.this.ephemeralLocks.remove(this.metadataId);
                }
                // The cached image is removed whether or not a viewer was open.
                EphemeralViewActivity.removeCachedImage(this.metadataId);
                EphemeralManager.this.countdowns.remove(this);
            }
        }
    }
}
