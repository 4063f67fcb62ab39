package com.norvanor.bali.ui.main.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Checkable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;

import java.lang.reflect.Field;

/**
 * A fragment that enables its monitors when it becomes visible to the user and disables them when it is hidden.
 *
 * Conceptually, a monitor is a portion of code that watches the state of a resource and redraws/refreshes the UI
 * when the resource changes.
 *
 * Both calls are posted to the handler of the thread that created the fragment and only happen while the fragment
 * is added. Only the user visible hint of the fragment determines the current state of monitoring.
 */
public abstract class MonitoredFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    SafeValidator messages;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is static, so every MonitoredFragment shares it. The drop-down of any
        // toolbar spinner checks the row at this position.
        MonitoredFragment.selectedPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    protected static final class ToolbarSpinnerAdapter extends ArrayAdapter<Object> {
        public ToolbarSpinnerAdapter(Context context,
                                     Object[] availableScopes) {
            super(context, R.layout.nav_spinner_item, availableScopes);
        }

        @Override
        public final View getView(final int position, final View convertView, final ViewGroup parent) {
            // The collapsed spinner always shows an empty label. Only drop-down rows keep their
            // text.
            final View view = super.getView(position, convertView, parent);
            ((TextView) view.findViewById(android.R.id.text1)).setText("");
            return view;
        }

        @Override
        public final View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getDropDownView(position, convertView, parent);
            // Only rows whose view is a j get a checked state. The row equal to the shared
            // selectedPosition is checked and all others are cleared, so recycled rows do not keep
            // a stale check.
            if (view instanceof Checkable) {
                ((Checkable) view).setChecked(position == selectedPosition);
            }
            return view;
        }
    }

    protected static int selectedPosition;

    private Handler handler;
    private boolean userVisible;

    public MonitoredFragment() {
        // The handler is bound to the looper of the constructing thread. Looper.myLooper() is null
        // on a thread without a looper, so the fragment must be constructed on a looper thread.
        handler = new Handler(Looper.myLooper());
    }

    @Override public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        // The flag changes at once, but the monitors only change when the posted runnable runs.
        userVisible = visible;
        // The toggle is deferred to a later message and checks isAdded then. If the fragment is
        // detached by that time, the change is dropped. Several quick calls run in posting order,
        // so the last value wins.
        handler.post(new Runnable() {
            @Override public final void run() {
                if (isAdded()) {
                    if (visible) {
                        enableMonitors();
                        Logger.debug("enableMonitors in " + MonitoredFragment.this.getClass().getName());
                    } else {
                        disableMonitors();
                        Logger.debug("disableMonitors in " + MonitoredFragment.this.getClass().getName());
                    }
                }
            }
        });
    }

    /**
     * Returns whether this fragment is visible to the user, based on its user visible hint.
     * This is not the same as isVisible.
     *
     * @return Whether the user is looking at this.
     */
    public final boolean isVisibleToUser() {
        // This is true if either the framework hint or the last value passed to setUserVisibleHint
        // is true.
        return getUserVisibleHint() || userVisible;
    }

    /**
     * Called when the fragment becomes visible to the user. Enable any monitors on observables or database here.
     */
    public abstract void enableMonitors();

    /**
     * Called when the fragment is no longer visible to the user. Disable all monitors here to save resources.
     */
    public abstract void disableMonitors();

    protected final void setToolbarTitle(String title) {
        // This does nothing unless the host activity is an AppCompatActivity and it has a non-null action bar.
        if (getActivity() instanceof android.support.v7.app.AppCompatActivity) {
            android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(title);
            }
        }
    }

    protected final void resetToolbar(String title) {
        if (getActivity() instanceof android.support.v7.app.AppCompatActivity) {
            android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
            // The activity layout must contain R.id.main_toolbar, or the next line throws a
            // NullPointerException.
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.main_toolbar);
            View toolbarSpinner = toolbar.findViewById(R.id.bbm_toolbar);
            if (toolbarSpinner != null) {
                // The listener is cleared before removal so the detached spinner no longer
                // delivers selections to this fragment.
                if (toolbarSpinner instanceof Spinner) {
                    ((Spinner) toolbarSpinner).setOnItemSelectedListener(null);
                }
                toolbar.removeView(toolbarSpinner);
            }
            TextView titleView = findTitleTextView(toolbar);
            if (titleView != null) {
                titleView.setOnClickListener(null);
            }
            setToolbarTitle(title);
        }
    }

    /**
     * Returns the toolbar's title view, or null when the field is missing, unreadable or not yet
     * created.
     */
    protected static TextView findTitleTextView(Toolbar toolbar) {
        TextView textView = null;
        try {
            Field toolbarTitleField;
            // This reads a private field of Toolbar by reflection. getDeclaredField only searches
            // the runtime class, so a Toolbar subclass gives NoSuchFieldException and a null
            // result.
            toolbarTitleField = toolbar.getClass().getDeclaredField("mTitleTextView");
            toolbarTitleField.setAccessible(true);
            try {
                textView = (TextView) toolbarTitleField.get(toolbar);
            } catch (IllegalAccessException e) {
                Logger.error("ToolBar Title View IllegalAccessException", e);
            }
        } catch (NoSuchFieldException e) {
        } catch (Exception e) {
            // Any other failure is logged and the method still returns null.
            Logger.error(e);
        }
        return textView;
    }

    public abstract void refreshContent();
}
