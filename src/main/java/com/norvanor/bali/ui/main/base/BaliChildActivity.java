package com.norvanor.bali.ui.main.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.norvanor.Alaskaki;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.setup.SetupLifecycleListener;
import com.norvanor.ui.ActivityTransition;
import com.norvanor.ui.activities.ProtectedStateActivity;
import com.norvanor.util.PackageUtil;
import com.norvanor.util.Passphrases;
import com.norvanor.util.UiUtils;

import java.lang.reflect.Method;

/**
 * An extension of BaliWatchedActivity which finishes when access is no longer allowed and opens
 * the ProtectedStateActivity when a protection state is set.
 *
 * Extended UiActivities should override the {@link #isAccessAllowed()} method to specify its own
 * circumstances in which access to the activity is allowed. When access is not allowed, the
 * {@link #finishActivity()} method will be called.
 */
public abstract class BaliChildActivity extends BaliWatchedActivity {

    /**
     * The toast last shown by showToast, or null. It is cancelled before a new one is made, and on
     * destroy.
     */
    private Toast toast;

    /**
     * Finishes the activity when access is no longer allowed.
     */
    protected ObservableMonitor exitGuard = new ObservableMonitor((byte) 0) {
        // Runs only while the activity is resumed, because onResume starts it and onPause stops
        // it.
        @Override
        protected void evaluate() throws ObservableException {
            if (!isAccessAllowed()) {
                finishActivity();
            }
        }
    };

    private final ObservableMonitor protectedStateGuard = new ObservableMonitor((byte) 0) {

        @Override
        protected void evaluate() throws ObservableException {
            Alaskaki.getAppModel();
            BbmdsModel.ProtectionState protectionState = Alaskaki.getDataModel().protectionState.get();

            // The ProtectedStateActivity check keeps the protected screen from launching another
            // copy of itself.
            if (protectionState != BbmdsModel.ProtectionState.NULL && !(BaliChildActivity.this instanceof ProtectedStateActivity)) {
                Passphrases.notifyProtectionChanged();

                Intent intent = new Intent(BaliChildActivity
                        .this, ProtectedStateActivity.class);

                // The state is passed as its toString() text.
                intent.putExtra("initializeProtectedState",
                        protectionState.toString());

                startActivity(intent);
            }
        }
    };

    /**
     * Transition settings of this activity.
     */
    protected final ActivityTransition toolbarState;

    /**
     * The parent activity class; when set, the home button finishes this activity.
     */
    protected Class<? extends Activity> activityClass;

    /**
     * Whether the activity is currently attached to its window.
     */
    public boolean attached;

    /**
     * Construct a base activity. If the {@code parentActivityClass} is set, this activity will
     * finish when the home button is selected.
     *
     * @param parentActivityClass The class of the parent activity.
     */
    public BaliChildActivity(Class<? extends Activity> parentActivityClass) {
        // Registered during construction, so it is in place before any lifecycle callback.
        super();
        this.activityClass = parentActivityClass;

        toolbarState = new ActivityTransition();
        register(toolbarState);

    }

    /**
     * With no parent class, the home button leaves this activity open.
     */
    public BaliChildActivity() {
        this(null);
    }

    /**
     * Indicates whether the activity is allowed to be accessed, and will be called when an event
     * is observed that might affect whether or not this activity should be accessed. This
     * situation will trigger a finish of the activity when evaluated to false.
     *
     * @return Whether to allow access.
     * @throws ObservableException A runtime exception thrown when no data was available.
     */
    public boolean isAccessAllowed() throws ObservableException {
        return true;
    }

    /**
     * Exits the activity. Called when access to the activity is no longer allowed.
     *
     * @throws ObservableException
     */
    public void finishActivity() throws ObservableException {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {

            case android.R.id.home:
                finishIfClassSet();
                // Home is reported as handled even when no parent class is set and nothing
                // happens, so super never sees it.
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onUserLeaveHint() {
        UiUtils.dismissTransientMessages();
        super.onUserLeaveHint();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageUtil.initialize(getPackageName());

        // Both default to true when there is no intent or the extra is absent.
        boolean checkSetup = true;
        boolean defaultAnim = true;

        if (getIntent() != null) {
            checkSetup = getIntent().getBooleanExtra(
                    SetupLifecycleListener.checkSetupAction, true);
            defaultAnim = getIntent().getBooleanExtra(
                    "com.norvanor.bali.ui.main.base.BaliChildActivity.show_default_animation", true);
        }

        if (checkSetup) {
            register(new SetupLifecycleListener(this));
        }

        if (defaultAnim) {
            setDefaultTransition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiUtils.dismissTransientMessages();
        // Cancels any pending toast so it does not outlive the activity.
        cancelToast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both guards stop here and restart in onResume, so no guard runs while the activity is
        // paused.
        exitGuard.stop();
        protectedStateGuard.stop();
    }

    @Override
    protected void onResume() {
        PackageUtil.initialize(getApplication().getPackageName());

        exitGuard.start();
        protectedStateGuard.start();
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        if (menu instanceof MenuBuilder) {
            try {
                // setOptionalIconsVisible is not public, so it is reached by reflection. Any
                // failure is only logged, and the menu is still created.
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", boolean.class);
                m.setAccessible(true);
                m.invoke(menu, true);
            } catch (NoSuchMethodException e) {
                Logger.error(e, "onMenuOpened", new Object[] {});
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * If a parent activity class was set
     * by {@link #BaliChildActivity(Class)}, finishes this activity.
     */
    public final void finishIfClassSet() {
        if (activityClass != null) {
            finish();
        }
    }

    /**
     * Sets the exit transition type of this {@link BaliChildActivity} to none.
     */
    public final void setDefaultTransition() {
        toolbarState.exitType = ActivityTransition.TransitionType.NONE;
    }

    /**
     * Sets the enter transition type of the activity to none.
     */
    public final void setExitTransition() {
        toolbarState.enterType = ActivityTransition.TransitionType.NONE;
    }


    /**
     * Displays a short message to the user. It replaces any existing showing toast message, so
     * that it will not hide the latest message to the user.
     *
     * @param message The message to display.
     */
    protected final void showToast(final String message) {
        cancelToast();

        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    private void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // True only between attach and detach. It is cleared before super, so it is already false
        // during detach.
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        attached = false;

        super.onDetachedFromWindow();
    }
}
