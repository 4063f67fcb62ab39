package com.norvanor.bali.ui.main.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.garrobex.bbid.Log;
import com.bbm.ap.Platform;
import com.bumptech.glide.Glide;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.injection.UiInjector;
import com.norvanor.log.Logger;
import com.norvanor.ui.BbmWebView;
import com.norvanor.ui.activities.NfcBeamSetupHandler;
import com.norvanor.ui.activities.OpenInBbmActivity;
import com.norvanor.ui.base.ActivityLifecycleCallbacks;
import com.norvanor.ui.base.LifecycleRegistry;
import com.norvanor.ui.base.PermissionDispatch;
import com.norvanor.ui.base.PermissionResultListener;
import com.norvanor.ui.widget.WidgetMonitor;
import com.norvanor.util.ActivityLifecycleDispatcher;
import com.norvanor.util.PackageUtil;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;

import java.io.File;
import java.util.List;

/**
 * An extension of AppCompatActivity which provides a lifecycle dispatch and permission dispatch.
 */

public abstract class BaliWatchedActivity extends AppCompatActivity implements LifecycleRegistry, PermissionDispatch {
    private ActivityLifecycleDispatcher lifecycleDispatcher = new ActivityLifecycleDispatcher();
    private PermissionDispatch.PermissionResultDispatcher resultHandlers = new PermissionDispatch.PermissionResultDispatcher();

    /**
     * True from onStop until the next onStart; onKeyUp ignores keys while it is set.
     */
    public boolean stopped;
    /**
     * True from onPause until the next onResume.
     */
    public boolean paused;

    /**
     * Used with request code 35 for READ_PHONE_STATE. Its action runs only on Marshmallow or
     * later.
     */
    private PermissionUtils.PermissionCallback permissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onPermissionResolved() {
            if (UiUtils.isMarshmallowOrLater()) {
                android.support.v4.app.ActivityCompat.invalidateOptionsMenu(BaliWatchedActivity.this);
            }
        }
    };
    private UiInjector activityComponent;

    public BaliWatchedActivity() {
        super();
        // Every subclass gets an NfcBeamSetupHandler registered at construction.
        register(new NfcBeamSetupHandler());
    }

    @Override
    public final void register(final ActivityLifecycleCallbacks callbacks) {
        lifecycleDispatcher.register(callbacks);
    }

    /**
     * Added to both the general listener list and scopedListeners.
     */
    public final void registerFragmentListener(final ActivityLifecycleCallbacks callbacks) {
        lifecycleDispatcher.register(callbacks);
        lifecycleDispatcher.scopedListeners.add(callbacks);
    }

    @Override
    public final void unregister(final ActivityLifecycleCallbacks callbacks) {
        lifecycleDispatcher.unregister(callbacks);
    }

    /**
     * Clears the activity lifecycle listeners for this activity.
     */
    public final void clearListeners() {
        // Only the general list is cleared; scopedListeners keep their entries. This also drops
        // listeners added in constructors, such as the NfcBeamSetupHandler.
        lifecycleDispatcher.listeners.clear();
    }

    /**
     * One listener per request code. A different listener for a code in use is logged and replaces
     * the old one; registering the same listener again is silent.
     */
    public final void registerResultHandler(final int requestCode, final PermissionResultListener resultListener) {
        PermissionResultListener existing = resultHandlers.listeners.get(requestCode);
        if (existing != null && existing != resultListener) {
            Log.logFormatted("Duplicate handle for request code " + requestCode, new Object[0]);
        }
        resultHandlers.listeners.put(requestCode, resultListener);
    }

    public final void unregisterResultHandler(final int requestCode) {
        resultHandlers.listeners.remove(requestCode);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PackageUtil.initialize(getPackageName());

        lifecycleDispatcher.onActivityPaused(this);

        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String lastVersionClearedGlideCache = defaultSharedPreferences.getString("last_version_clear_glide_cache", null);
        // Runs once per app version. The version string is stored only after a successful clear,
        // so a missing key or a failure makes the next onCreate try again.
        if (!"3.3.9.127".equals(lastVersionClearedGlideCache)) {
            // Clear Glide's disk and memory caches once for this app version.
            Observable.just(Alaskaki.getInstance())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .doOnNext(new Consumer() {
                        @Override
                        public void accept(final Object app) throws Exception {
                            final Alaskaki alaskaki = (Alaskaki) app;
                            final File diskCache = Glide.getPhotoCacheDir(alaskaki);
                            // With no disk cache directory the disk step is skipped, but the
                            // memory clear and the version write still happen.
                            if (diskCache != null && diskCache.exists()) {
                                final Glide glide = Glide.get(alaskaki);
                                glide.clearDiskCache();
                            }
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer() {
                        @Override
                        public void accept(final Object app) throws Exception {
                            Glide.get((Alaskaki) app).clearMemory();
                            // commit() writes synchronously, so the version is stored before this
                            // handler returns.
                            defaultSharedPreferences.edit().putString("last_version_clear_glide_cache", "3.3.9.127").commit();
                        }
                    }, new Consumer() {
                        @Override
                        public void accept(final Object error) throws Exception {
                            Logger.error((Throwable) error, "Failed clearing Glide Cache", new Object[0]);
                        }
                    });
        }
        /* End Glide Cache clearing code */
    }

    /**
     * Restores instance state and forwards it to the lifecycle listeners.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        lifecycleDispatcher.onActivityPreCreated(this, savedInstanceState);
    }

    /**
     * Saves instance state in case an activity is destroyed while in background.
     *
     * @param savedInstanceState the bundle to save.
     */
    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        lifecycleDispatcher.onActivityPostCreated(this, savedInstanceState);
    }

    /**
     * @param requestCode int,requestCode
     * @param resultCode int, resultCode
     * @param data Intent,data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        lifecycleDispatcher.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleDispatcher.onActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.stopped = false;
        lifecycleDispatcher.onActivityPreDestroyed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        lifecycleDispatcher.onActivityStarted(this);
        com.norvanor.adapters.trackers.EventTracker.getInstance(this).createUpdateIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.paused = false;
        lifecycleDispatcher.onActivityCreated(this);
        com.norvanor.adapters.trackers.EventTracker.getInstance(this).onPlentyUpdate();
        Alaskaki application = (Alaskaki) getApplication();
        // Timers are resumed once and the flag is cleared, so later resumes skip this until the
        // flag is set again.
        if (application.webViewTimersEnabled) {
            new BbmWebView(getApplicationContext()).resumeTimers();
            application.updateWebViewTimers(false);
            Logger.info("BaliWatchedActivity: Resumed webview timers");
        }
        Platform.setProcessState(2);
        WidgetMonitor.setSplatEnabled(false);
        // we need READ_PHONE_STATE for every ChildActivity
        if (!PermissionUtils.ensurePermission(this, Manifest.permission.READ_PHONE_STATE, 35, R.string.rationale_critical_phone_state, permissionCallback)) {
            Logger.warn("Child Activity does not have required critical permission: " + Manifest.permission.READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String permissions[], final int[] grantResults) {
        // Empty arrays mean the request was interrupted. Such results reach neither super nor the
        // registered handlers.
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
        } else {
            // A denial of READ_PHONE_STATE asks again with the app-blocked rationale, so each
            // denial leads to another request.
            if (requestCode == 35 && !PermissionUtils.isAllGranted(grantResults)) {
                PermissionUtils.requestPermissionWithRationale(this, Manifest.permission.READ_PHONE_STATE, R.string.rationale_critical_app_blocked, 35, permissionCallback);
            }
            // Code 35 is still forwarded to super and to any handler registered for it.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            resultHandlers.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.stopped = true;

        lifecycleDispatcher.onActivityDestroyed(this);
    }

    @Override
    public void finish() {
        super.finish();
        lifecycleDispatcher.onActivityStopped(this);
    }

    /**
     * @param intent the intent to send to the OS to start an Activity with.
     */
    @Override
    public void startActivity(final Intent intent) {

        // Only ACTION_VIEW intents can be rerouted; all others go straight to super.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            PackageManager pm = getPackageManager();
            if (pm != null) {
                List<ResolveInfo> matchingActivities =
                        pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

                final String bbmClassName = OpenInBbmActivity.class.getName();

                for (ResolveInfo r : matchingActivities) {

                    final ActivityInfo activity = r.activityInfo;
                    final IntentFilter filter = r.filter;

                    // If OpenInBbmActivity matches through a browsable VIEW filter, the intent is
                    // made explicit so no chooser or other app gets it. This changes the caller's
                    // Intent object.
                    if (filter != null
                            && filter.hasAction(Intent.ACTION_VIEW)
                            && filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                            && bbmClassName.equals(activity.name)) {

                        // Route the intent directly to OpenInBbmActivity.
                        intent.setClass(this, OpenInBbmActivity.class);
                        break;
                    }
                }
            }
        }

        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error(e, "Device could not find appropriate app to open the intent: " + intent.toString(), new Object[0]);
        }
    }

    /**
     * Configures the toolbar with a visible title and back button and sets it as the support action bar.
     *
     * @param toolbar The toolbar to set up.
     * @param title The title of the activity.
     */
    public final void setupToolbarWithTitle(final Toolbar toolbar, final String title) {
        // Shows both the title and the back button.
        this.setupToolbar(toolbar, title, false, false);
    }

    /**
     * Sets the toolbar as the support action bar, optionally with a title and a back button.
     *
     * @param toolbar The toolbar to set up.
     * @param title The title of the activity.
     * @param hideTitle Whether the title is hidden.
     * @param hideBackButton Whether the back button is hidden.
     */
    public final void setupToolbar(final Toolbar toolbar, final String title, final boolean hideTitle, final boolean hideBackButton) {
        if (toolbar != null) {
            // A NoClassDefFoundError here is swallowed, and the null check below then skips the
            // rest of the setup.
            try {
                super.setSupportActionBar(toolbar);
            } catch (java.lang.NoClassDefFoundError e) {
                // Ignore
            }

            // When this is null, nothing else is set up, including the navigation listener.
            if (getSupportActionBar() != null) {
                if (!hideBackButton) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                    // The toolbar handles the back button itself.
                    getSupportActionBar();

                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                // An IllegalStateException from back navigation is logged and
                                // dropped.
                                onBackPressed();
                            } catch (IllegalStateException unexpected) {
                                Logger.info("Fragment manager cannot save state.", new Object[0]);
                            }
                        }
                    });
                }

                if (!hideTitle) {
                    getSupportActionBar().setTitle(title);
                } else {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
        }
    }


    /**
     * Sets the toolbar as the support action bar, without a back button or a visible title.
     *
     * @param toolbar The toolbar to set up.
     */
    public final void setupToolbarBack(final Toolbar toolbar) {
        // Passes back as false with no listener, so the toolbar gets neither a back button nor a
        // title.
        this.configureToolbar(toolbar, false, null);
    }

    /**
     * Configures the toolbar with a custom handler and back button if requested and sets it as the
     * support action bar, without a visible title.
     *
     * @param toolbar The toolbar to set up.
     * @param back Whether a back button be shown.
     * @param backListener Handler for when back is clicked.
     */
    public final void configureToolbar(final Toolbar toolbar, final boolean back, final View.OnClickListener backListener) {
        if (toolbar != null) {
            try {
                super.setSupportActionBar(toolbar);
            } catch (java.lang.NoClassDefFoundError e) {
                // Ignore
            }

            final ActionBar actionBar = getSupportActionBar();
            // Without an action bar, the back listener is not attached either.
            if (actionBar == null) {
                return;
            }

            actionBar.setDisplayHomeAsUpEnabled(back);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            if (back)
            {
                // Set only when back is true, so any earlier navigation listener stays when back
                // is false.
                toolbar.setNavigationOnClickListener(backListener);
            }
        }
    }

    /**
     * Overridden to ignore a NoClassDefFoundError thrown while setting the toolbar.
     *
     * @param toolbar  A toolbar with the ActionBar layout.
     */
    @Override
    public final void setSupportActionBar(final Toolbar toolbar) {
        try {
            super.setSupportActionBar(toolbar);
        } catch (java.lang.NoClassDefFoundError e) {
            // Ignore
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the menu key on affected LG devices; it is handled in onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_MENU && "LGE".equalsIgnoreCase(Build.BRAND) && UiUtils.isAtMostJellyBean()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While finishing or stopped, every key-up is consumed and super never sees it.
        if (!isFinishing() && !stopped) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                // for specific LGE mobiles open the options menu when user press menu button
                if ("LGE".equalsIgnoreCase(Build.BRAND) && UiUtils.isAtMostJellyBean()) {
                    openOptionsMenu();
                    return true;
                }

                // for RTL language locale open the actionbar overflow menu when user press menu button
                if (UiUtils.isRtlConfiguration(getResources().getConfiguration())) {
                    final ActionBar supportActionBar = getSupportActionBar();
                    if (supportActionBar != null) {
                        supportActionBar.openOptionsMenu();
                    } else {
                        openOptionsMenu();
                    }
                    return true;
                }
            }

            // An IllegalStateException from super is logged, and the key is reported as handled.
            try {
                return super.onKeyUp(keyCode, event);
            } catch (IllegalStateException e) {
                Logger.error(e);
            }
        }

        return true;
    }

    /**
     * Set the visibility of a menu item.
     *
     * @param item the menu item
     * @param visible visibility flag
     */
    protected static void setItemVisible(final MenuItem item, final boolean visible) {
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * Set the disabled state of a menu item.
     *
     * @param item the menu item
     * @param enabled enabled flag, opposite of disabled
     */
    protected static void setItemEnabled(final MenuItem item, final boolean enabled) {
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /**
     * Set the icon of a menu item.
     *
     * @param item the menu item
     * @param resId resource id of the icon
     */
    protected static void setItemIcon(final MenuItem item, final int resId) {
        if (item != null) {
            item.setIcon(resId);
        }
    }

    /**
     * Gets the Dagger component for this activity.
     */
    public final UiInjector getActivityComponent() {
        // Built on the first call and kept for the life of this activity instance.
        if (activityComponent == null) {
            activityComponent = ((Alaskaki) getApplication()).createMainComponent(this);
        }

        return activityComponent;
    }
}
