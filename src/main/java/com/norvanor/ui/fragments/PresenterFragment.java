package com.norvanor.ui.fragments;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.norvanor.injection.UiInjector;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.ui.flux.Listener;
import com.norvanor.ui.flux.State;

public abstract class PresenterFragment<T extends State> extends Fragment implements Listener<T> {
    /**
     * The host must be a BaliWatchedActivity; any other host throws ClassCastException here.
     */
    protected final UiInjector getController() {
        return ((BaliWatchedActivity) getActivity()).getActivityComponent();
    }

    @Override
    public final void onChanged(final T state) {
        // May be called off the UI thread, so onLoaded is posted to it. The added and not-detached
        // check is made when the change arrives and again when onLoaded runs.
        if (isAdded() && !isDetached()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (isAdded() && !isDetached()) {
                            PresenterFragment.this.onLoaded(state);
                        }
                    }
                });
            }
        }
    }

    public abstract void onLoaded(T state);
}
