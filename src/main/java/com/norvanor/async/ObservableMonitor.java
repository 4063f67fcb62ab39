/*
 * Runs evaluate() while recording what it reads, then watches each of those dependencies and
 * re-runs it after any of them changes. A change only posts refreshRunnable to the scheduler, and
 * the scheduled flag merges several changes made before that run into one; the run clears the flag
 * and calls refresh(). refresh() drops the old subscriptions, tracks a new evaluate() and
 * subscribes again only while running, so a stop() made inside evaluate() leaves nothing
 * subscribed. Any throwable raised during a refresh is logged and stops the monitor.
 */
package com.norvanor.async;

import android.os.Handler;
import android.os.Looper;

import com.norvanor.log.Logger;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.TaskExecutor;

import java.util.Iterator;
import java.util.List;

public abstract class ObservableMonitor
{
    private final DependencyTracker.Computation trackerCallback;
    private List<Dependency> dependencies;
    public boolean running;
    private final Observer observerListener;
    final TaskExecutor scheduler;
    private final String name;
    final long delayMillis;
    final Runnable refreshRunnable;
    /**
     * This is true while a refresh is posted but has not yet run; the run, refresh() and stop()
     * each reset it.
     */
    boolean scheduled;

    public ObservableMonitor(final String name, final TaskExecutor scheduler, final long delayMillis) {
        super();
        this.trackerCallback = new DependencyTracker.Computation() {
            @Override
            public final void compute() throws ObservableException {
                ObservableMonitor.this.evaluate();
            }
        };
        this.dependencies = null;
        this.running = false;
        this.observerListener = new Observer() {
            @Override
            public final void onChanged() {
                if (!ObservableMonitor.this.scheduled) {
                    ObservableMonitor.this.scheduled = true;
                    // A zero delay posts the refresh without waiting; otherwise it waits
                    // delayMillis, which is 1000 ms with the no-argument constructor.
                    if (ObservableMonitor.this.delayMillis == 0L) {
                        ObservableMonitor.this.scheduler.post(ObservableMonitor.this.refreshRunnable);
                    }
                    else {
                        ObservableMonitor.this.scheduler.postDelayed(ObservableMonitor.this.refreshRunnable, ObservableMonitor.this.delayMillis);
                    }
                }
            }
        };
        this.scheduler = scheduler;
        this.name = name;
        this.delayMillis = delayMillis;
        this.refreshRunnable = new Runnable() {
            @Override
            public final void run() {
                ObservableMonitor.this.scheduled = false;
                ObservableMonitor.this.refresh();
            }
        };
        this.scheduled = false;
    }

    /**
     * Zero-delay variant, using a handler on the calling thread's looper.
     */
    public ObservableMonitor(final byte b) {
        this("", new HandlerExecutor(new Handler(Looper.myLooper())), 0L);
    }

    /**
     * The same, but a change waits 1000 ms before the re-run, so a burst of changes within that
     * window causes one evaluation.
     */
    public ObservableMonitor() {
        this("", new HandlerExecutor(new Handler(Looper.myLooper())), 1000L);
    }

    protected abstract void evaluate() throws ObservableException;

    public void start() {
        this.running = true;
        this.refresh();
    }

    @Override
    public String toString() {
        return "ObservableMonitor(" + this.name + ")";
    }

    public void stop() {
        this.running = false;
        this.scheduled = false;
        // Any posted run is cancelled before unsubscribing, so no queued refresh follows a stop.
        this.scheduler.remove(this.refreshRunnable);
        this.unsubscribe(this.dependencies);
        this.dependencies = null;
    }

    final void refresh() {
        try {
            // A direct call also cancels a pending posted run, so evaluate() is not repeated for
            // the same change.
            if (this.scheduled) {
                this.scheduler.remove(this.refreshRunnable);
                this.scheduled = false;
            }
            this.unsubscribe(this.dependencies);
            final List<Dependency> track = DependencyTracker.track(this.trackerCallback);
            // If evaluate() stopped the monitor, or start() was never called, the newly read
            // dependencies are not subscribed and are dropped.
            if (this.running) {
                this.dependencies = track;
                final Iterator<Dependency> iterator = track.iterator();
                while (iterator.hasNext()) {
                    iterator.next().addObserver(this.observerListener);
                }
            }
        }
        catch (Throwable t) {
            Logger.error(t, "Throwable caught in this monitor, disposing of monitor and continuing normal behavior.", new Object[0]);
            this.stop();
        }
    }

    private void unsubscribe(final List<Dependency> list) {
        if (list != null) {
            for (final Dependency dependency : list) {
                dependency.removeObserver(this.observerListener);
            }
        }
    }
}
