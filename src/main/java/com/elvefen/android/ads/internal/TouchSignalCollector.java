/*
 * Base for ad signal collectors that track touch input and turn it into a string signal.
 * handleTouchEvent keeps counts of down, move, up and cancel events and sums pressure and size
 * from move events. It also keeps the last six up events and a score computed from the current
 * stack on each up. recordTouchPoint replaces the last event with a synthetic one. computeSignal
 * asks a subclass for a SignalInfo and digests it, or returns a numeric code on failure. A
 * view-based signal sets pendingReset, so the next touch event clears all counts and stored events
 * first.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.elvefen.android.ads.internal.ConfigProtos.Envelope;
import com.elvefen.android.ads.internal.SignalProtos.SignalInfo;
import com.elvefen.android.gms.ads2.internal.AdSettingsManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class TouchSignalCollector implements AdSignalCollector {
    /**
     * Copies of recent up events, oldest first; this collector owns them and recycles each one
     * when it is dropped.
     */
    protected LinkedList<MotionEvent> recentEvents;
    /**
     * Either a copy that is also in recentEvents, or a synthetic event from recordTouchPoint that
     * only this field holds.
     */
    protected MotionEvent lastEvent;
    /**
     * Null when the constructor could not read it; then recordTouchPoint stores no event and move
     * sizes are not summed.
     */
    protected DisplayMetrics displayMetrics;
    protected long downCount;
    protected long moveCount;
    protected long upCount;
    protected long cancelCount;
    protected long stackTraceScore;
    protected long pressureTotal;
    protected long sizeTotal;
    /**
     * Set after a view-based signal is built and consumed by the next handleTouchEvent, which
     * clears all counters and stored events before counting.
     */
    private boolean pendingReset;
    /**
     * Cleared by recordTouchPoint and set again at the end of every handleTouchEvent call.
     */
    protected boolean eventRecorded;

    @Override
    public final String getAdId(final Context context) {
        // Throws on the main thread only while the uiThreadCheck flag is on; collectSignals makes
        // no such check.
        if (BuildChecks.isMainThread() && AdSettingsManager.getFlags().get(AdConfigKeys.uiThreadCheck)) {
            throw new IllegalStateException("The caller must not be called from the UI thread.");
        }
        // No data is passed, so no Envelope is parsed and buildInfo receives null.
        return this.computeSignal(context, null, false, null, null);
    }

    public final String getSignalWithBytes(final Context context, final byte[] data) {
        if (BuildChecks.isMainThread() && AdSettingsManager.getFlags().get(AdConfigKeys.uiThreadCheck)) {
            throw new IllegalStateException("The caller must not be called from the UI thread.");
        }
        // data is parsed as an Envelope inside computeSignal; empty or unparseable data leaves the
        // Envelope null.
        return this.computeSignal(context, null, false, null, data);
    }

    @Override
    public final String collectSignals(final Context context, final String s, final View view) {
        return this.computeSignal(context, s, true, view, null);
    }

    private String computeSignal(final Context context, final String s, final boolean forView, final View view, final byte[] data) {
        Envelope envelope = null;
        // A parse failure is ignored and leaves envelope null, so bad data does not stop the
        // signal from being computed.
        if (data != null && data.length > 0) {
            try {
                envelope = Envelope.parseFrom(data);
            }
            catch (ProtoParseException ex) {}
        }
        // Result codes: 5 = no signal data, 7 = hashing or encoding unsupported, 3 = any other failure
        String signal;
        try {
            SignalInfo signalInfo;
            if (forView) {
                signalInfo = this.buildInfoForView(context, view);
                // Set only after buildInfoForView returns and before the digest, so the next touch
                // event starts from zero even if digesting fails.
                this.pendingReset = true;
            }
            else {
                signalInfo = this.buildInfo(context, envelope);
            }
            // A null or empty SignalInfo gives code 5 without calling the digester.
            if (signalInfo == null || signalInfo.size() == 0) {
                signal = Integer.toString(5);
            }
            else {
                final SettingKey<Boolean> viewFlagKey = AdConfigKeys.viewFlagKey;
                boolean b2;
                // b2 is true whenever viewFlagKey is off; otherwise it is true only for view-based
                // calls with viewCheckKey on. digest gets its negation, so flag on and check off
                // gives b2 false and passes true.
                if (!AdSettingsManager.getFlags().get(viewFlagKey)) {
                    b2 = true;
                }
                else {
                    b2 = (AdSettingsManager.getFlags().get(AdConfigKeys.viewCheckKey) && forView);
                }
                signal = SignalDigester.digest(signalInfo, s, !b2);
            }
        }
        catch (NoSuchAlgorithmException e) {
            signal = Integer.toString(7);
        }
        catch (UnsupportedEncodingException e) {
            signal = Integer.toString(7);
        }
        catch (Throwable t) {
            signal = Integer.toString(3);
        }
        return signal;
    }

    protected abstract SignalInfo buildInfo(final Context context, final Envelope envelope);

    protected abstract SignalInfo buildInfoForView(final Context context, final View view);

    protected TouchSignalCollector(final Context context) {
        this.recentEvents = new LinkedList<MotionEvent>();
        this.downCount = 0L;
        this.moveCount = 0L;
        this.upCount = 0L;
        this.cancelCount = 0L;
        this.stackTraceScore = 0L;
        this.pressureTotal = 0L;
        this.sizeTotal = 0L;
        this.pendingReset = false;
        this.eventRecorded = false;
        // A failure here, including in SignalDigester.initialize, is swallowed and leaves
        // displayMetrics null.
        try {
            SignalDigester.initialize();
            this.displayMetrics = context.getResources().getDisplayMetrics();
        }
        catch (Throwable t) {}
    }

    /**
     * Synthesizes an up event (action 1) at eventTime, scaling the coordinates by density. For
     * example, (100, 40) at density 2.0 becomes (200.0, 80.0).
     */
    @Override
    public final void recordTouchPoint(final int x, final int y, final int eventTime) {
        // The previous lastEvent is recycled before it is replaced, unless recentEvents still holds
        // it, so this collector must not share it with anyone else.
        if (this.lastEvent != null && !this.recentEvents.contains(this.lastEvent)) {
            this.lastEvent.recycle();
        }
        if (this.displayMetrics != null) {
            // Down time is 0, and pressure, size and all other fields are zero; only the time and
            // the scaled position carry data.
            this.lastEvent = MotionEvent.obtain(0L, eventTime, 1, x * this.displayMetrics.density, y * this.displayMetrics.density, 0.0f, 0.0f, 0, 0.0f, 0.0f, 0, 0);
        }
        else {
            // Without display metrics no event is stored, and lastEvent stays null until the next
            // real up event.
            this.lastEvent = null;
        }
        this.eventRecorded = false;
    }

    @Override
    public final void handleTouchEvent(final MotionEvent motionEvent) {
        // The reset runs before this event is counted, so the event itself counts toward the fresh
        // totals.
        if (this.pendingReset) {
            this.moveCount = 0L;
            this.upCount = 0L;
            this.downCount = 0L;
            this.cancelCount = 0L;
            this.stackTraceScore = 0L;
            this.sizeTotal = 0L;
            this.pressureTotal = 0L;
            final Iterator<MotionEvent> iterator = this.recentEvents.iterator();
            while (iterator.hasNext()) {
                iterator.next().recycle();
            }
            this.recentEvents.clear();
            // Nulled after the loop, which has already recycled lastEvent when it was one of the
            // stored copies.
            this.lastEvent = null;
            this.pendingReset = false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ++this.downCount;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Batched samples count too: a move event holding 3 historical samples adds 4.
                this.moveCount += motionEvent.getHistorySize() + 1;
                try {
                    final MotionEventData eventData = this.parseMotionEvent(motionEvent);
                    boolean hasPressure;
                    // Pressure is summed only when both values are present; a SignalException from
                    // the parse skips both sums, but the move has already been counted.
                    if (eventData.pressure != null && eventData.pressureExtra != null) {
                        hasPressure = true;
                    }
                    else {
                        hasPressure = false;
                    }
                    if (hasPressure) {
                        this.pressureTotal += eventData.pressure + eventData.pressureExtra;
                    }
                    boolean hasSize;
                    // Summing size also requires displayMetrics, so without it only the pressure
                    // sum can grow.
                    if (this.displayMetrics != null && eventData.size != null && eventData.sizeExtra != null) {
                        hasSize = true;
                    }
                    else {
                        hasSize = false;
                    }
                    if (hasSize) {
                        this.sizeTotal += eventData.size + eventData.sizeExtra;
                    }
                    break;
                }
                catch (SignalException ex) {
                    break;
                }
            }
            case MotionEvent.ACTION_CANCEL: {
                ++this.cancelCount;
                break;
            }
            case MotionEvent.ACTION_UP: {
                // MotionEvent.obtain makes a copy that this collector owns, independent of the
                // event passed in.
                this.lastEvent = MotionEvent.obtain(motionEvent);
                this.recentEvents.add(this.lastEvent);
                // Keep only the six most recent up events
                if (this.recentEvents.size() > 6) {
                    this.recentEvents.remove().recycle();
                }
                ++this.upCount;
                try {
                    // The stack is captured during the up event's own dispatch and scored by the
                    // subclass; on SignalException the previous score is kept.
                    this.stackTraceScore = this.computeStackScore(new Throwable().getStackTrace());
                    break;
                }
                catch (SignalException ex) {}
            }
        }
        // Set after every event, including actions that match none of the cases above.
        this.eventRecorded = true;
    }

    protected abstract MotionEventData parseMotionEvent(final MotionEvent motionEvent) throws SignalException;

    protected abstract long computeStackScore(final StackTraceElement[] stackTrace) throws SignalException;
}
