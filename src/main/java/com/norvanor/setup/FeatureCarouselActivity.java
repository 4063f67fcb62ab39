/*
 * Runs the setup carousel screen, a ViewPager of feature slides that auto-advances by fake drags
 * while setup continues in the background. A self-repeating screen check decides whether to keep
 * waiting, show a prompt, or replace this activity. The activity is also the presenter's view:
 * onCreate points presenter.view at it, and the shared SetupState flags (userInteracted, done,
 * ready, uploadPromptAnswered, stopwatch) are read and written here, by the dialog listeners and
 * by both runnables. onResume posts the auto-advance and screen-check tasks on handler, starts the
 * stopwatch and starts the state watcher. onPause removes both tasks, ends any running scroll,
 * dismisses dialogs, pauses the stopwatch and stops event timing.
 */
package com.norvanor.setup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.suggestions.ContactSuggestionLoader;
import com.norvanor.ui.dialogs.FindFriendUploadDialogs;
import com.norvanor.ui.views.PagerIndicatorView;
import com.norvanor.util.Stopwatch;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.UiUtils;

import org.json.JSONObject;

/**
 * Setup screen that pages through feature slides while setup runs in the background. It doubles as
 * the presenter's view: SetupState drives it through the `presenter.view` calls. Auto-advance and
 * the screen check are self-rescheduling tasks on `handler`.
 */
public class FeatureCarouselActivity extends SetupLauncherActivity implements SetupContract.SetupView {

    /**
     * Label for the continue button while setFullscreen(true) is in effect; it is cleared to an
     * empty string otherwise.
     */
    @BindString(R.string.button_continue)
    String mTextContinue;

    @BindView(R.id.vp_carousel)
    ViewPager mCarouselViewPager;
    @BindView(R.id.tv_title)
    TextView mTitleTextView;
    @BindView(R.id.tv_description)
    TextView mDescriptionTextView;
    @BindView(R.id.pager_indicator_view)
    PagerIndicatorView mPagerIndicatorView;
    @BindView(R.id.b_continue)
    Button mContinueButton;
    @BindView(R.id.progress_bar)
    View mLoadingProgressBar;
    @BindView(R.id.report_problem_view)
    ReportProblemView mReportProblemView;

    /**
     * Milliseconds between auto-advance attempts; stop() posts autoAdvanceTask with this delay,
     * and the task re-posts itself the same way.
     */
    private final int autoScrollDelay = 5000;
    /**
     * Duration in milliseconds of one animated page turn in pause().
     */
    private final int scrollDuration = 600;
    /**
     * Milliseconds between screen checks; rewind() posts screenCheckTask with this delay, and the
     * check re-posts itself unless it replaces the screen.
     */
    private final int resumeDelay = 2000;
    /**
     * Bundle key for `presenter.userInteracted`. Once the user has touched the carousel, auto-scroll stays
     * off across recreation.
     */
    private final String userInteractedKey = "ss.has.user.interacted";

    private final Interpolator scrollInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Factor 3 steepens the curve; interpolate() uses it to fade the old texts out quickly at the
     * start of a swipe.
     */
    private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(3.0f);
    /**
     * Factor 3 keeps the new texts faint until late in the swipe; clamp() applies it.
     */
    private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(3.0f);

    private final AutoAdvanceRunnable autoAdvanceTask = new AutoAdvanceRunnable();
    private final ScreenCheckRunnable screenCheckTask = new ScreenCheckRunnable();

    private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
            super.onPageScrolled(pos, posOffset, posOffsetPixels);

            // Pager positions are reduced modulo the feature count. For example, with 4 features,
            // position 10 shows feature 2.
            int page = pos % adapter.getFeatureCount();
            int target;
            float alpha;
            //fade out the current texts in the first half, fade in the next ones in the second half
            if (posOffset > 0.5f) {
                target = page + 1;
                alpha = presenter.view.clamp((posOffset - 0.5f) * 2.0f);
            } else {
                alpha = 1.0f - presenter.view.interpolate(2.0f * posOffset);
                target = page;
            }
            String title = presenter.view.getLabel(target);
            String description = presenter.view.getDescription(target);
            // Texts are rewritten only when the title changes, so repeated scroll callbacks on the
            // same half of a swipe do not reset them.
            if (title != null && !title.equals(presenter.view.getText())) {
                presenter.view.setTitles(title, description);
            }
            presenter.view.setScale(alpha);
            // Indicator progress is fractional. For example, page 2 at offset 0.3 gives 2.3.
            presenter.view.setAlpha(page + posOffset);
        }
    };

    /**
     * Pages within one width of the centre fade linearly, so a page at position 0.5 has alpha 0.5;
     * pages further away are left as they are.
     */
    private final ViewPager.PageTransformer pageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View page, float position) {
            if (position >= -1f && position <= 1f) {
                page.setAlpha(1 - Math.abs(position));
            }
        }
    };

    /**
     * Null until the first pause(); isPlaying() checks for null, and callers of setEnabled check
     * isPlaying() first.
     */
    private ValueAnimator scrollAnimator;
    /**
     * Null until showNext() runs; isFirst() checks for null before using it.
     */
    private FindFriendUploadDialogs promptDialog;
    /**
     * Device-switch prompt; null until showPrevious() runs, and isLast() checks for null.
     */
    private AlertDialog dialog;
    TaskExecutor handler;

    PreferenceStore userState;

    private FeatureCarouselAdapter adapter;

    /**
     * Picks which event-tracker activity timer should run from the current setup screen and the
     * global "setupState" JSON. Outside the loading and pending screens desiredState stays null,
     * so the running timer is left unchanged.
     */
    private final ObservableMonitor stateWatcher = new ObservableMonitor((byte) 0) {
        @Override
        protected void evaluate() {
            EventTracker.EventProperty desiredState = null;
            SetupScreenState setupState = Alaskaki.getInstance().getSetupState().activeScreenSource.get().state;
            if (SetupScreenState.STATE_LOADING_BBID_WEB_REFRESH == setupState
                || SetupScreenState.STATE_PENDING_BBID_WEB_REFRESH == setupState) {
                JSONObject bbid = Alaskaki.getDataModel().getGlobal("setupState").getValue();
                // optString returns "" for a missing key, so a missing state or message falls
                // through to the TimeInSettingUpBbm branches.
                String state = bbid.optString("state");
                if (state.equals("Ongoing")) {
                    String message = bbid.optString("progressMessage");
                    if (message.equals("Transferring")) {
                        desiredState = EventTracker.EventProperty.TimeInDeviceSwitchLoading;
                    } else {
                        desiredState = EventTracker.EventProperty.TimeInSettingUpBbm;
                    }
                } else if (state.equals("Success")) {
                    // After success, time counts as find-friends loading only when upload is
                    // allowed, the contact upload was shown, and at least one of the two pyk
                    // prompts has not been shown.
                    if (userState.isIcebergUploadAllowed() && userState.hasShownContactUpload()
                        && (!userState.hasShownPykAdd() || !userState.hasShownPykInvite())) {
                        desiredState = EventTracker.EventProperty.TimeInFindFriendsLoading;
                    } else {
                        desiredState = EventTracker.EventProperty.TimeInSettingUpBbm;
                    }
                } else {
                    desiredState = EventTracker.EventProperty.TimeInSettingUpBbm;
                }
            }

            //if we changed, transition to new state
            if (null != desiredState && trackedState != desiredState) {
                // The old timer is stopped before the new one starts, so at most one activity
                // timer runs at a time.
                stopTrackingState();
                if (null != desiredState) {
                    Alaskaki.getEventTracker().startActivityTimer(desiredState);
                    trackedState = desiredState;
                }
            }

        }
    };
    /**
     * Property whose activity timer is currently running, or null; only stateWatcher sets it, and
     * stopTrackingState clears it.
     */
    private EventTracker.EventProperty trackedState;
    
    SetupState presenter;

    /**
     * Handed to presenter.stopwatch in onCreate; the screen check measures waiting time for the
     * report-problem view with it.
     */
    Stopwatch elapsedTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature_carousel);
        // Must run before presenter is dereferenced later in this method.
        getActivityComponent().inject(this);
        ButterKnife.bind(this);

        mCarouselViewPager.addOnPageChangeListener(pageChangeListener);
        mCarouselViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first ACTION_DOWN turns auto-scroll off for good: it sets userInteracted,
                // removes the posted auto-advance, and cancels any running scroll so its fake drag
                // ends. done is true only while a finger is down.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        //fires every time the user starts touching the screen (after previous gesture is completed)
                        if (!presenter.userInteracted) //first touch by the user stops the auto scroll
                        {
                            presenter.userInteracted = true;
                            presenter.view.skip();
                            if (presenter.view.isPlaying()) //cancel the running scroll animation
                            {
                                presenter.view.setEnabled(true);
                            }
                        }

                        //tell carousel to stay there
                        presenter.done = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        //fires every time the user releases the gesture
                        presenter.done = false;
                        presenter.startTime = System.currentTimeMillis();
                        break;
                }
                // The gesture is still passed to the pager so manual swiping keeps working.
                return v.onTouchEvent(event);
            }
        });
        adapter = new FeatureCarouselAdapter(this);
        mCarouselViewPager.setAdapter(adapter);
        mCarouselViewPager.setPageTransformer(false, pageTransformer);
        // Starting at the middle item leaves room to swipe in both directions.
        mCarouselViewPager.setCurrentItem(adapter.getCount() / 2);

        // Defaults to false on a fresh start, so auto-scroll runs until the first touch.
        final boolean hasInteracted = (savedInstanceState != null && savedInstanceState.getBoolean(userInteractedKey, false));

        // Must be set before onResume, which routes every call through presenter.view.
        presenter.view = this;
        presenter.userInteracted = hasInteracted;
        presenter.stopwatch = elapsedTimer;
    }

    @Override
    public void setFullscreen(final boolean isFullscreen) {
        // Full screen means the screen is ready to be replaced: the spinner hides and the continue
        // button appears. The spinner also hides whenever Alaskaki.hideLoadingIndicators is set.
        // INVISIBLE rather than GONE keeps the button's layout space.
        mLoadingProgressBar.setVisibility(isFullscreen || Alaskaki.hideLoadingIndicators ? View.GONE : View.VISIBLE);
        mContinueButton.setVisibility(isFullscreen ? View.VISIBLE : View.INVISIBLE);
        mContinueButton.setText(isFullscreen ? mTextContinue : "");
    }

    /**
     * Continuing goes through unlock(), which calls replaceWithActivity().
     */
    @OnClick
    void onContinueButtonClicked() {
        presenter.view.unlock();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //start auto scroll
        presenter.view.setFullscreen(false);
        // Despite the names, stop() posts the auto-advance task and rewind() posts the screen
        // check.
        presenter.view.stop();
        presenter.view.rewind();

        presenter.stopwatch.start();

        stateWatcher.start();
    }

    @Override
    protected void onPause() {
        super.onPause();

        //stop auto scroll
        presenter.view.skip();
        // skip() removes the auto-advance task and restart() removes the screen check, so neither
        // runs while paused. setEnabled(false) ends the animator, which ends the fake drag.
        presenter.view.restart();
        if (presenter.view.isPlaying()) {
            presenter.view.setEnabled(false);
        }

        presenter.view.hide();

        //pause the timer, keeping the time elapsed so far
        final Stopwatch timer = presenter.stopwatch;
        if (timer.running) {
            timer.running = false;
            timer.accumulated = timer.elapsedMillis();
            timer.startedAt = 0L;
        }

        stateWatcher.stop();
        stopTrackingState();
    }

    /**
     * Dismisses whichever prompt is currently showing, so at most the new prompt remains on
     * screen.
     */
    @Override
    public void hide() {
        if (isLast()) {
            dialog.dismiss();
        }
        if (isFirst()) {
            promptDialog.dismissAll();
        }
    }

    /**
     * Contact-upload prompt. Every answer sets `uploadPromptAnswered` so the screen check will
     * not show it again. All outcomes except cancel restart the stopwatch, and cancel finishes
     * the activity.
     */
    @Override
    public void showNext() {
        // A new dialog set is built on every call, and its listener is attached before the dialog
        // is shown.
        promptDialog = new FindFriendUploadDialogs(this);
        promptDialog.listener = new FindFriendUploadDialogs.UploadDialogListener() {
            @Override
            public void onUploadAllowed() {
                presenter.uploadPromptAnswered = true;
                presenter.view.showControls();

                presenter.stopwatch.start();
            }

            @Override
            public void onUploadSkipped() {
                presenter.uploadPromptAnswered = true;
                presenter.view.lock();

                presenter.stopwatch.start();
            }

            @Override
            public void onDismissed() {
                presenter.stopwatch.start();
            }

            @Override
            public void onCancelled() {
                presenter.view.reset();
            }
        };
        // Time spent answering the prompt is excluded from the loading timers; stateWatcher starts
        // a timer again on a later evaluation.
        stopTrackingState();
        if (!promptDialog.uploadDialog.isShowing()) {
            promptDialog.uploadDialog.show();
        }
    }

    @Override
    public void showPrevious() {
        // The cancel listener runs only on back, because touching outside is disabled below, and
        // it finishes the activity. Both buttons set ready, so the screen check will not show this
        // prompt again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
            .setTitle(R.string.setup_device_switch_prompt)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    presenter.view.reset();
                }
            });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.stopwatch.start();
            }
        });
        dialog = builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Declining records the refusal and allows contact upload.
                presenter.ready = true;
                presenter.view.refresh();

                presenter.stopwatch.start();
            }
        }).setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Accepting records the acceptance and sends the device-switch request.
                presenter.ready = true;
                presenter.view.hideControls();

                presenter.stopwatch.start();
            }
        })
            .create();
        dialog.setCanceledOnTouchOutside(false);

        stopTrackingState();
        dialog.show();
    }

    /**
     * Does nothing when no timer is running, so repeated calls are harmless.
     */
    private void stopTrackingState() {
        if (null != trackedState) {
            Alaskaki.getEventTracker().stopActivityTimer(trackedState);
            trackedState = null;
        }
    }

    @Override
    protected void onSetupStepDone() {
        // Dismisses the contact-upload dialogs when the setup step finishes.
        promptDialog.dismissAll();
    }

    /**
     * Scrolls exactly one page width as a fake drag. An earlier animation is ended first, so its
     * end listener closes its drag before a new one begins.
     */
    @Override
    public void pause() {
        if (isPlaying()) {
            scrollAnimator.end();
        }

        scrollAnimator = ValueAnimator.ofInt(0, mCarouselViewPager.getWidth());
        scrollAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                //fake dragging the view pager results in stopping the scroller after its finished
                //thus fake a 'stopFakeDrag' every time we reach the end
                if (mCarouselViewPager.isFakeDragging()) {
                    mCarouselViewPager.endFakeDrag();
                }
            }
        });
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // Each call creates a new listener, so lastValue starts at 0 for each animation.
            private int lastValue;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Animated values are absolute, so they are turned into per-frame deltas. For
                // example, on a 1080-pixel-wide pager, 0, 300, 700 gives drags of -300 and -400,
                // and the negative drag moves toward the next page.
                int delta = value - lastValue;
                lastValue = value;
                if (mCarouselViewPager.isFakeDragging()) {
                    mCarouselViewPager.fakeDragBy(-delta);// reverse the delta so we move in the right direction
                }
            }
        });
        scrollAnimator.setDuration(scrollDuration);
        scrollAnimator.setInterpolator(scrollInterpolator);

        if (!mCarouselViewPager.isFakeDragging()) {
            mCarouselViewPager.beginFakeDrag();
        }
        scrollAnimator.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(userInteractedKey, presenter.userInteracted);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mCarouselViewPager.removeOnPageChangeListener(pageChangeListener);
        if (promptDialog != null) {
            promptDialog.listener = null;
        }
    }

    @Override
    public boolean isPlaying() {
        // True only between scrollAnimator.start() and its end or cancel.
        return null != scrollAnimator && scrollAnimator.isRunning();
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // cancel() stops mid-scroll, and the pager settles from its current drag position. end()
        // jumps to the final value, so the remaining delta is applied first. Both call
        // onAnimationEnd, which ends the fake drag.
        if (isEnabled) {
            scrollAnimator.cancel();
        } else {
            scrollAnimator.end();
        }
    }

    @Override
    public void stop() {
        handler.postDelayed(autoAdvanceTask, autoScrollDelay);
    }

    @Override
    public void rewind() {
        handler.postDelayed(screenCheckTask, resumeDelay);
    }

    @Override
    public void skip() {
        handler.remove(autoAdvanceTask);
    }

    @Override
    public void restart() {
        handler.remove(screenCheckTask);
    }

    /**
     * Returns the adapter's item count; AutoAdvanceRunnable uses it as the upper bound.
     */
    @Override
    public int getPosition() {
        return adapter.getCount();
    }

    @Override
    public boolean isLast() {
        return null != dialog && dialog.isShowing();
    }

    @Override
    public boolean isFirst() {
        return null != promptDialog && promptDialog.isAnyShowing();
    }

    /**
     * Returns the pager's current item, which AutoAdvanceRunnable compares with getPosition().
     */
    @Override
    public int getItemCount() {
        return mCarouselViewPager.getCurrentItem();
    }

    @Override
    public float interpolate(float value) {
        return decelerateInterpolator.getInterpolation(value);
    }

    @Override
    public float clamp(float value) {
        return accelerateInterpolator.getInterpolation(value);
    }

    @Override
    public String getLabel(int pos) {
        return adapter.getFeatureTitle(pos);
    }

    @Override
    public String getDescription(int pos) {
        return adapter.getFeatureDescription(pos);
    }

    @Override
    public CharSequence getText() {
        return mTitleTextView.getText();
    }

    @Override
    public void setTitles(String title, String description) {
        mTitleTextView.setText(title);
        mDescriptionTextView.setText(description);
    }

    /**
     * Sets the alpha of the title and description together.
     */
    @Override
    public void setScale(float value) {
        mTitleTextView.setAlpha(value);
        mDescriptionTextView.setAlpha(value);
    }

    /**
     * Feeds the fractional page position to the indicator.
     */
    @Override
    public void setAlpha(float value) {
        mPagerIndicatorView.setProgress(value);
    }

    @Override
    public void reset() {
        finish();
    }

    /**
     * Records that the device switch was declined and allows contact upload.
     */
    @Override
    public void refresh() {
        Alaskaki.getEventTracker().trackDeviceSwitchDeclined();
        Alaskaki.setIcebergUploadAllowed(true);
    }

    @Override
    public void hideControls() {
        Alaskaki.getEventTracker().trackDeviceSwitchAccepted();
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.setupDeviceSwitch(""));
    }

    @Override
    public void showControls() {
        if (UiUtils.isMarshmallowOrLater()) {
            // Request code 15 identifies this contacts permission request.
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_CONTACTS"}, 15);
        } else {
            //otherwise jump straight to enabling iceberg
            SharedPreferences.Editor editor = Alaskaki.getDefaultPreferences().edit();
            // Without the runtime permission step, the preferences are written directly and
            // contact suggestions are triggered at once.
            editor.putBoolean("has_shown_contact_upload", true);
            editor.putBoolean("icerberg_upload_allowed", true);
            editor.apply();
            ContactSuggestionLoader.hasPendingContacts(Alaskaki.getDataModel());
        }
    }

    @Override
    public void lock() {
        // Records a skipped upload and marks both pyk prompts as shown, using the same preference
        // keys that showControls() writes.
        Alaskaki.getDefaultPreferences().edit()
            .putBoolean("has_shown_contact_upload", true)
            .putBoolean("icerberg_upload_allowed", false)
            .putBoolean("has_shown_pyk_add", true)
            .putBoolean("has_shown_pyk_invite", true)
            .apply();
    }

    @Override
    public void unlock() {
        replaceWithActivity();
    }

    /**
     * True when both the report-problem view and its backing text are visible.
     */
    @Override
    public boolean isAnimating() {
        return mReportProblemView.getVisibility() == View.VISIBLE
            && mReportProblemView.backingTextView != null
            && mReportProblemView.backingTextView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void resetAnimation() {
        // The view is shown immediately; startAnimation() hides it again.
        mReportProblemView.setVisibility(View.VISIBLE);
        mReportProblemView.showImmediately();
    }

    @Override
    public void startAnimation() {
        mReportProblemView.setVisibility(View.INVISIBLE);
    }

    /**
     * Advances one page and re-posts itself while the user has not touched the carousel and the
     * current item is below getPosition() - 1. For example, with 10 items, item 8 advances to 9,
     * and the run at item 9 stops rescheduling. While a prompt is showing, the scroll is skipped
     * but the task keeps rescheduling.
     */
    public final class AutoAdvanceRunnable implements Runnable {

        @Override
        public void run() {
            if (!presenter.userInteracted && (presenter.view.getItemCount() >= 0 && presenter.view.getItemCount() < presenter.view.getPosition() - 1)) {
                if (!(presenter.view.isLast() || presenter.view.isFirst())) {
                    presenter.view.pause();
                }
                presenter.view.stop();
            }
        }
    }

    /**
     * Polls the setup screen state. The device-switch and contact-access screens each show their
     * prompt once, until its flag is set; loading and pending screens keep waiting; any other
     * screen means this activity should be replaced.
     */
    public final class ScreenCheckRunnable implements Runnable {

        @Override
        public void run() {
            final SetupScreenState screen = SetupState.getSetupConfig();
            Logger.debug("FeatureCarouselPresenter: shouldReplaceScreen: current screen is: " + screen.name());
            boolean replace;
            switch (screen) {
                case STATE_DEVICE_SWITCH_BBID_WEB_REFRESH:
                    // While the presenter reports busy, no prompt is shown and the check simply
                    // repeats.
                    if (presenter.isBusy()) {
                        replace = false;
                        break;
                    }
                    if (!presenter.ready && !presenter.view.isLast()) {
                        presenter.view.hide();
                        presenter.view.showPrevious();
                        // Resetting the stopwatch restarts the delay before the report-problem
                        // view can appear.
                        presenter.stopwatch.reset();
                    }
                    replace = false;
                    break;
                case STATE_CONTACT_LIST_ACCESS_PROMPT_BBID_WEB_REFRESH:
                    if (presenter.isBusy()) {
                        replace = false;
                        break;
                    }
                    if (!presenter.uploadPromptAnswered && !presenter.view.isFirst()) {
                        presenter.view.hide();
                        presenter.view.showNext();
                        presenter.stopwatch.reset();
                    }
                    replace = false;
                    break;
                case STATE_LOADING_BBID_WEB_REFRESH:
                case STATE_PENDING_BBID_WEB_REFRESH:
                    replace = false;
                    break;
                default:
                    replace = true;
                    break;
            }

            // Replacement happens at once only if the user never touched the carousel. Otherwise
            // the continue button is shown and the user decides. Returning here without rewind()
            // ends the polling.
            if (replace && !presenter.userInteracted) {
                presenter.view.unlock();
            } else {
                // While still waiting, the report-problem view appears once the stopwatch passes
                // SetupState.defaultDelay, and the stopwatch restarts. When replacement is due,
                // that view is hidden again.
                if (!replace && !presenter.view.isAnimating()
                    && presenter.stopwatch.elapsedMillis() > SetupState.defaultDelay) {
                    presenter.view.resetAnimation();
                    presenter.stopwatch.reset();
                } else if (replace && presenter.view.isAnimating()) {
                    presenter.view.startAnimation();
                }

                presenter.view.setFullscreen(replace);
                presenter.view.rewind();
            }
        }
    }
}
