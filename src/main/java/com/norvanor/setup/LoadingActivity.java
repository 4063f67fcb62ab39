/*
 * Shows a setup loading screen that flips between three feature panels every 4.5 seconds. It hands
 * off to the next setup screen once the active setup state points at neither this screen nor the
 * contact access prompt and no access dialog is up. Between onResume and onPause, two
 * ObservableMonitors run. One picks the title text and the timed tracking stage from the global
 * "setupState" data. The other shows the contact access dialog when the setup state asks for that
 * prompt. The first layout pass, onResume, onPause and featureRotator share currentFeatureIndex
 * and delayScheduled, so at most one delayed rotation is queued.
 */
package com.norvanor.setup;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.util.ObservableValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final public class LoadingActivity extends SetupLauncherActivity {
    /**
     * True while the contact access dialog is up; hide() then keeps this screen. Reset to false on
     * dismiss, on cancel and in onSetupStepDone.
     */
    ObservableValue<Boolean> contactAccessShown = new ObservableValue<>(false);
    /**
     * Set only by contactAccessObserver and cleared again by the dialog's dismiss and cancel
     * listeners.
     */
    Dialog dialog;
    /**
     * Tracking stage whose activity timer is running, or null when none is, so
     * unregisterFeatureStage stops at most one timer.
     */
    private EventTracker.EventProperty currentStage;
    /**
     * True while featureRotator is queued on handler; scheduleRotation checks it to avoid posting
     * twice, and both featureRotator and onPause clear it.
     */
    private boolean delayScheduled;
    /**
     * Index into featureViewIds of the panel on screen. It stays -1 until the first layout pass,
     * which rotateToNextFeature reads as "pick one at random", and onResume restarts rotation only
     * once it is 0 or more.
     */
    private int currentFeatureIndex;
    private final int[] featureViewIds;
    private Handler handler;
    private LinearLayout loadingRoot;
    private final Runnable featureRotator;
    private LinearLayout voiceFeatureView;
    private LinearLayout stickersFeatureView;
    private LinearLayout brirotoFeatureView;
    private PreferenceStore clientSettings;
    private final ObservableMonitor setupStateObserver;
    private final ObservableMonitor contactAccessObserver;
    private TextView titleView;

    public LoadingActivity() {
        super();
        // The order of these ids is the rotation order; the panel views are looked up by them on
        // each flip.
        this.featureViewIds = new int[]{R.id.feature_voice, R.id.feature_stickers, R.id.feature_briroto};
        this.featureRotator = new Runnable() {
            @Override
            public final void run() {
                // The flag is cleared first so scheduleRotation below can queue the next run. When
                // hide() is true the screen is replaced instead, which ends the rotation loop.
                LoadingActivity.this.delayScheduled = false;
                if (LoadingActivity.this.hide()) {
                    LoadingActivity.this.replaceWithActivity();
                } else {
                    LoadingActivity.this.rotateToNextFeature();
                    LoadingActivity.this.scheduleRotation();
                }
            }
        };
        this.currentFeatureIndex = -1;
        this.setupStateObserver = new ObservableMonitor((byte) 0) {
            @Override
            protected final void evaluate() {
                // A stage is chosen only in the loading or pending states. In any other state
                // currentStage stays null here, and the running timer and title are left as they
                // are.
                final SetupScreenState currentState = Alaskaki.getInstance().getSetupState().activeScreenSource.get().state;
                EventTracker.EventProperty currentStage = null;
                if (SetupScreenState.STATE_LOADING == currentState || SetupScreenState.STATE_PENDING == currentState) {
                    final JSONObject currentStateEntry = Alaskaki.getDataModel().getGlobal("setupState").getValue();
                    final String setupState = currentStateEntry.optString("state");
                    // For example, state "Ongoing" with progressMessage "Transferring" gives the
                    // device-switch title and stage; any other message, or any state other than
                    // "Ongoing" and "Success", gives the setting-up one.
                    if (setupState.equals("Ongoing")) {
                        final String progressMessage = currentStateEntry.optString("progressMessage");
                        if (progressMessage.equals("Transferring")) {
                            currentStage = EventTracker.EventProperty.TimeInDeviceSwitchLoading;
                            LoadingActivity.this.titleView.setText(Html.fromHtml(LoadingActivity.this.getString(R.string.setup_device_switch)));
                        } else {
                            currentStage = EventTracker.EventProperty.TimeInSettingUpBbm;
                            LoadingActivity.this.titleView.setText(Html.fromHtml(LoadingActivity.this.getString(R.string.setup_setting_up_bbm)));
                        }
                    } else if (setupState.equals("Success")) {
                        // Find-friends is shown only when the contact upload prompt was already
                        // shown, the upload is allowed, and at least one of the two Pyk prompts
                        // has not been shown yet.
                        if (LoadingActivity.this.clientSettings.hasShownContactUpload() && LoadingActivity.this.clientSettings.isIcebergUploadAllowed() && (!LoadingActivity.this.clientSettings.hasShownPykAdd() || !LoadingActivity.this.clientSettings.hasShownPykInvite())) {
                            currentStage = EventTracker.EventProperty.TimeInFindFriendsLoading;
                            LoadingActivity.this.titleView.setText(Html.fromHtml(LoadingActivity.this.getString(R.string.find_friends)));
                        } else {
                            currentStage = EventTracker.EventProperty.TimeInSettingUpBbm;
                            LoadingActivity.this.titleView.setText(Html.fromHtml(LoadingActivity.this.getString(R.string.setup_setting_up_bbm)));
                        }
                    } else {
                        currentStage = EventTracker.EventProperty.TimeInSettingUpBbm;
                        LoadingActivity.this.titleView.setText(Html.fromHtml(LoadingActivity.this.getString(R.string.setup_setting_up_bbm)));
                    }
                }
                // The timer is swapped only when the stage changes. Going from TimeInSettingUpBbm
                // to TimeInFindFriendsLoading stops the first timer and starts the second, while
                // the same stage on a later evaluation leaves its timer running.
                if (currentStage != null && LoadingActivity.this.currentStage != currentStage) {
                    LoadingActivity.this.unregisterFeatureStage();
                    if (currentStage != null) {
                        Alaskaki.getEventTracker().startActivityTimer(currentStage);
                        LoadingActivity.this.currentStage = currentStage;
                    }
                }
            }
        };
        this.contactAccessObserver = new ObservableMonitor((byte) 0) {
            @Override
            protected final void evaluate() throws ObservableException {
                final SetupScreenState currentState = Alaskaki.getInstance().getSetupState().activeScreenSource.get().state;
                // Fires only while the dialog is not already up and the active setup screen is the
                // contact list access prompt.
                if (!LoadingActivity.this.contactAccessShown.get().booleanValue() && currentState.activityClass.equals(ContactListAccessPromptActivity.class.getName())) {
                    LoadingActivity.this.dialog = ContactListAccessPromptActivity.createAccessDialog(LoadingActivity.this, new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(final DialogInterface dialogInterface) {
                            LoadingActivity.this.contactAccessShown.setValue(false);
                            LoadingActivity.this.dialog = null;
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(final DialogInterface dialogInterface) {
                            // Cancelling, unlike a plain dismiss, also finishes this activity.
                            LoadingActivity.this.contactAccessShown.setValue(false);
                            LoadingActivity.this.dialog = null;
                            LoadingActivity.this.finish();
                        }
                    });
                    // The observer is stopped so no second dialog is built, and the stage timer
                    // stops while the dialog covers the screen. The flag is set before show() so
                    // that hide() keeps this screen underneath.
                    LoadingActivity.this.contactAccessObserver.stop();
                    LoadingActivity.this.unregisterFeatureStage();
                    LoadingActivity.this.contactAccessShown.setValue(true);
                    LoadingActivity.this.dialog.show();
                }
            }
        };
        this.clientSettings = Alaskaki.getSetupConfig();
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // and featureRotator runs there.
        this.handler = new Handler();
    }

    @Override
    protected final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_setup2_loading);
        this.loadingRoot = (LinearLayout) this.findViewById(R.id.loading_root);
        this.voiceFeatureView = (LinearLayout) this.findViewById(R.id.feature_voice);
        this.stickersFeatureView = (LinearLayout) this.findViewById(R.id.feature_stickers);
        this.brirotoFeatureView = (LinearLayout) this.findViewById(R.id.feature_briroto);
        this.titleView = (TextView) this.findViewById(R.id.loading_title);
        final Typeface boldSansSerif = Typeface.create("sans-serif", Typeface.BOLD);
        final Typeface lightSansSerif = Typeface.create("sans-serif-light", Typeface.NORMAL);
        this.titleView.setTypeface(lightSansSerif);
        // getDimension already returns pixels, so the size is not scaled a second time.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.setup_loading_title_bar_font_size));
        final float featureTitleFontSize = this.getResources().getDimension(R.dimen.setup_loading_feature_title_font_size);
        final float featureBodyFontSize = this.getResources().getDimension(R.dimen.setup_loading_feature_description_font_size);
        this.applyFeatureStyle(R.id.feature_voice_title, R.id.feature_voice_description, boldSansSerif, lightSansSerif, featureTitleFontSize, featureBodyFontSize);
        this.applyFeatureStyle(R.id.feature_stickers_title, R.id.feature_stickers_description, boldSansSerif, lightSansSerif, featureTitleFontSize, featureBodyFontSize);
        this.applyFeatureStyle(R.id.feature_briroto_title, R.id.feature_briroto_description, boldSansSerif, lightSansSerif, featureTitleFontSize, featureBodyFontSize);
        // Pivots need measured sizes, which exist only after layout, so they are set here. The
        // listener removes itself so that this runs once. Each panel flips about its bottom
        // centre; a panel 400 px wide and 120 px high gets pivot (200, 120). The first panel is
        // then shown and the loop starts.
        this.loadingRoot.getViewTreeObserver().addOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                LoadingActivity.this.loadingRoot.getViewTreeObserver().removeGlobalOnLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) this);
                LoadingActivity.this.voiceFeatureView.setPivotX((float) (LoadingActivity.this.voiceFeatureView.getWidth() / 2));
                LoadingActivity.this.voiceFeatureView.setPivotY((float) LoadingActivity.this.voiceFeatureView.getHeight());
                LoadingActivity.this.stickersFeatureView.setPivotX((float) (LoadingActivity.this.stickersFeatureView.getWidth() / 2));
                LoadingActivity.this.stickersFeatureView.setPivotY((float) LoadingActivity.this.stickersFeatureView.getHeight());
                LoadingActivity.this.brirotoFeatureView.setPivotX((float) (LoadingActivity.this.brirotoFeatureView.getWidth() / 2));
                LoadingActivity.this.brirotoFeatureView.setPivotY((float) LoadingActivity.this.brirotoFeatureView.getHeight());
                LoadingActivity.this.rotateToNextFeature();
                LoadingActivity.this.scheduleRotation();
            }
        });
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // If the setup state has already moved on, the screen is replaced at once. Rotation
        // restarts only if the first layout pass has run; before that, the layout listener starts
        // it.
        if (this.hide()) {
            this.replaceWithActivity();
        } else if (this.currentFeatureIndex >= 0) {
            this.scheduleRotation();
        }
        this.setupStateObserver.start();
        this.contactAccessObserver.start();
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // The queued rotation is removed and the flag cleared so onResume can queue it again. The
        // observers and the stage timer stop while the screen is not in front.
        this.handler.removeCallbacks(this.featureRotator);
        this.delayScheduled = false;
        this.contactAccessObserver.stop();
        this.setupStateObserver.stop();
        this.unregisterFeatureStage();
    }

    /**
     * Sizes come from getDimension and are already in pixels, hence COMPLEX_UNIT_PX.
     */
    private void applyFeatureStyle(final int titleId, final int descriptionId, final Typeface titleTypeface, final Typeface descriptionTypeface, final float titleSize, final float descriptionSize) {
        final TextView titleTextView = (TextView) this.findViewById(titleId);
        titleTextView.setTypeface(titleTypeface);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        final TextView bodyTextView = (TextView) this.findViewById(descriptionId);
        bodyTextView.setTypeface(descriptionTypeface);
        bodyTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);
    }

    private boolean hide() {
        final SetupScreenState currentState = Alaskaki.getInstance().getSetupState().activeScreenSource.get().state;
        // True only when the active screen is neither this one nor the contact access prompt and
        // no access dialog is up. Moving to the prompt screen therefore keeps the loading screen
        // beneath the dialog.
        return !currentState.activityClass.equals(LoadingActivity.class.getName()) && !currentState.activityClass.equals(ContactListAccessPromptActivity.class.getName()) && !this.contactAccessShown.get().booleanValue();
    }

    // Flips the shown feature out and the next one in; the first one is picked at random.
    private void rotateToNextFeature() {
        final int previousIndex = this.currentFeatureIndex;
        // With index -1, a random index from 0 to 2 is picked and no panel animates out; otherwise
        // it advances and wraps, so index 2 becomes (2 + 1) % 3 = 0.
        if (this.currentFeatureIndex < 0) {
            this.currentFeatureIndex = (int) (Math.random() * this.featureViewIds.length);
        } else {
            this.currentFeatureIndex = (this.currentFeatureIndex + 1) % this.featureViewIds.length;
        }

        final List<Animator> animators = new ArrayList<Animator>();
        // The outgoing panel tips from 0 to -90 degrees and fades out over 300 ms. The incoming
        // one starts after 200 ms, turning from 90 to 0 degrees and fading in, so the two overlap
        // for 100 ms and a flip ends at 500 ms.
        if (previousIndex >= 0) {
            final View previousFeatureView = this.findViewById(this.featureViewIds[previousIndex]);
            final ObjectAnimator previousFeatureRotation = ObjectAnimator.ofFloat(previousFeatureView, "rotationX", new float[]{0.0f, -90.0f}).setDuration(300);
            previousFeatureRotation.setInterpolator(new AccelerateInterpolator());
            animators.add(previousFeatureRotation);
            final ObjectAnimator previousFeatureOpacity = ObjectAnimator.ofFloat(previousFeatureView, "alpha", new float[]{1.0f, 0.0f}).setDuration(300);
            previousFeatureOpacity.setInterpolator(new AccelerateInterpolator());
            animators.add(previousFeatureOpacity);
        }
        final View currentFeatureView = this.findViewById(this.featureViewIds[this.currentFeatureIndex]);
        final ObjectAnimator currentFeatureRotation = ObjectAnimator.ofFloat(currentFeatureView, "rotationX", new float[]{90.0f, 0.0f}).setDuration(300);
        currentFeatureRotation.setInterpolator(new DecelerateInterpolator());
        currentFeatureRotation.setStartDelay(200);
        animators.add(currentFeatureRotation);
        final ObjectAnimator currentFeatureOpacity = ObjectAnimator.ofFloat(currentFeatureView, "alpha", new float[]{0.0f, 1.0f}).setDuration(300);
        currentFeatureOpacity.setInterpolator(new DecelerateInterpolator());
        currentFeatureOpacity.setStartDelay(200);
        animators.add(currentFeatureOpacity);
        final AnimatorSet set = new AnimatorSet();
        // All animators start together; the 200 ms start delays set on the incoming ones produce
        // the staggered flip.
        set.playTogether(animators);
        set.start();
    }

    private void scheduleRotation() {
        // Posts at most one run, 4500 ms after the call.
        if (!this.delayScheduled) {
            this.handler.postDelayed(this.featureRotator, 4500L);
            this.delayScheduled = true;
        }
    }

    private void unregisterFeatureStage() {
        if (this.currentStage != null) {
            Alaskaki.getEventTracker().stopActivityTimer(this.currentStage);
            this.currentStage = null;
        }
    }

    /**
     * Clears the dialog state and replaces this screen with the next setup activity.
     */
    @Override
    protected final void onSetupStepDone() {
        this.contactAccessShown.setValue(false);
        this.dialog.dismiss();
        this.dialog = null;
        this.replaceWithActivity();
    }
}
