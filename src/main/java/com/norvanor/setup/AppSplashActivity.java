/*
 * Splash screen that hands the startup decision to an injected SetupPresenter and acts as its
 * Navigator. On each resume it records time spent here, asks the presenter's app and core objects
 * to bind, refresh and resume, then starts watching a SetupCoreReadyCondition built on that
 * presenter. The three Navigator methods are the exits; each starts the next screen and finishes
 * this one.
 */
package com.norvanor.setup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import butterknife.ButterKnife;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.ads.AdsModel;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.diagnostics.EventTracker.EventProperty;
import com.norvanor.log.Logger;
import com.norvanor.setup.SetupNavigation.Navigator;
import com.norvanor.ui.activities.MainActivity;

public class AppSplashActivity extends BaliWatchedActivity implements Navigator {
    // Filled in by getActivityComponent().inject(this).
    AdsModel userSettings;
    BbmdsModel sessionStore;
    PreferenceStore appInitializer;
    com.norvanor.adapters.trackers.EventTracker trackerRegistry;
    Alaskaki app;
    SetupPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_splash);
        ButterKnife.bind(this);
        // Injection must come before the next line, since presenter is only set by it; setting
        // navigator afterwards lets the presenter route back to this activity.
        getActivityComponent().inject(this);
        this.presenter.navigator = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Alaskaki.getNotificationManager().postUnreadSummary();
        Alaskaki.getEventTracker().startActivityTimer(EventProperty.TimeInSplash);
        SetupPresenter setupPresenter = this.presenter;
        setupPresenter.app.bindServiceLayer();
        setupPresenter.appCore.refreshVisible();
        setupPresenter.app.resumeIfRequired();
        // A new condition is started on every resume, so returning here runs the readiness check
        // again with the same presenter.
        ConditionalMonitor.startWatching(new SetupCoreReadyCondition(setupPresenter));
    }

    @Override
    protected void onPause() {
        // The timer is stopped before super.onPause, pairing with the start in onResume.
        Alaskaki.getEventTracker().stopActivityTimer(EventProperty.TimeInSplash);
        super.onPause();
    }

    @Override
    public final void showProgress() {
        Logger.info("Launching MainActivity from AppSplashActivity", getClass());
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromStartup", true);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public final void showNotAuthorized() {
        Logger.debug("navigateToLoginScreen started", getClass(), new Object[0]);
        Intent intent = new Intent(this, BbmLoginActivity.class);
        intent.putExtra("IDS_ACTIVITY_INTENT_CALLER", "IDS_ACTIVITY_CALLER_BBM_UI");
        intent.putExtra("IDS_ACTIVITY_BBM_IMG", R.drawable.logo_bbm);
        intent.putExtra("IDS_ACTIVITY_BBM_BG", ContextCompat.getColor(this, R.color.setup2_background_white));
        intent.putExtra("IDS_ACTIVITY_BBM_IMG_ANIM", false);
        // The login screen is opened with request code 1403 and branding extras: a logo, a white
        // background colour and image animation off; passing 0, 0 to overridePendingTransition
        // then switches screens with no animation.
        startActivityForResult(intent, 1403);
        finish();
        overridePendingTransition(0, 0);
        Logger.debug("navigateToLoginScreen finished", getClass(), new Object[0]);
    }

    @Override
    public final void showSignUp() {
        Logger.debug("navigateToWelcomeScreen started", getClass(), new Object[0]);
        startActivity(new Intent(this, WelcomeFeatureCarouselActivity.class));
        finish();
    }
}
