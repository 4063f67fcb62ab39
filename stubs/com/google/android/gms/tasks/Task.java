// Stand-in for Play services tasks (push/config kit): the result of an operation that completes once; listeners run on the thread that completes it, or at once if already complete.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<OnCompleteListener<TResult>> completeListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();

    Task() {
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // Play services throws RuntimeExecutionException here; this stub throws a plain
            // RuntimeException around the failure.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /**
     * Here, as in addOnFailureListener, a listener runs on the completing thread, or at once on
     * the caller's; Play services uses the main thread.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        boolean runNow;
        synchronized (this) {
            runNow = complete;
            if (!runNow) {
                completeListeners.add(listener);
            }
        }
        if (runNow) {
            listener.onComplete(this);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        boolean runNow;
        synchronized (this) {
            runNow = complete;
            if (!runNow) {
                failureListeners.add(listener);
            }
        }
        if (runNow && exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    void finish(TResult value, Exception error) {
        List<OnCompleteListener<TResult>> onComplete;
        List<OnFailureListener> onFailure;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = error;
            onComplete = new ArrayList<>(completeListeners);
            onFailure = new ArrayList<>(failureListeners);
            completeListeners.clear();
            failureListeners.clear();
        }
        for (OnCompleteListener<TResult> listener : onComplete) {
            listener.onComplete(this);
        }
        if (error != null) {
            for (OnFailureListener listener : onFailure) {
                listener.onFailure(error);
            }
        }
    }
}
