/*
 * Measures how long account setup takes and reports it as analytics events. The stateChecker
 * monitor marks a start when there is no user account and the active screen is the registration
 * screen. After that, while awaitingSetup is true, it adds up time spent in the four loading and
 * pending screen states and arms stallRunnable on handler. On reaching the main UI it clears the
 * stall state and sends a sign-up or sign-in event with durations in seconds and counters held by
 * the event tracker. If loading reaches two minutes in total first, stallRunnable sends a stall
 * event. All times are milliseconds from SystemClock.elapsedRealtime. A zero in loadingStartTime
 * or stallTimerStart means no interval is open.
 */
package com.norvanor.diagnostics;

import android.os.Handler;
import android.os.SystemClock;

import com.garrobex.ids.IDS;
import com.norvanor.Alaskaki;
import com.norvanor.SetupState;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.diagnostics.EventTracker.EventName;
import com.norvanor.diagnostics.EventTracker.EventProperty;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer.AuthState;
import com.norvanor.setup.SetupScreenState;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetupDurationTracker {
    /**
     * True from the registration screen until the main UI. Loading is tracked and completion is
     * reported only while it is true and an account exists.
     */
    boolean awaitingSetup;
    long setupStartTime;
    long setupDuration;
    long loadingStartTime;
    /**
     * Holds closed loading spells only. The open spell since loadingStartTime is added when it
     * ends, or counted on the fly by stallRunnable.
     */
    long totalLoadingTime;
    long stallTimerStart;
    /**
     * Loading time already spent from the two-minute stall budget, used to shorten the next stall
     * delay. It grows only while stallTimerStart is set, and that is set only before a stall has
     * been reported.
     */
    long accumulatedStallTime;
    /**
     * This class only ever sets it to true, so after one stall event, later runs of stallRunnable
     * do nothing and no new stall timer starts.
     */
    boolean stallReported;
    public final ObservableMonitor stateChecker = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            SetupScreenState appSettingsState;
            if (AuthState.NO_USER_ACCOUNT == SetupDurationTracker.this.app.getSettingsState()) {
                // Each evaluation in this state restarts the setup clock, so setupStartTime holds
                // the last moment seen on the registration screen, not the first.
                if (SetupScreenState.STATE_BBID_REGISTRATION == SetupDurationTracker.this.app.getSetupState().activeScreenSource.get().state) {
                    SetupDurationTracker.this.awaitingSetup = true;
                    SetupDurationTracker.this.setupStartTime = SystemClock.elapsedRealtime();
                }
            } else if (SetupDurationTracker.this.awaitingSetup) {
                appSettingsState = SetupDurationTracker.this.app.getSetupState().activeScreenSource.get().state;
                if (SetupScreenState.STATE_LOADING == appSettingsState || SetupScreenState.STATE_PENDING == appSettingsState || SetupScreenState.STATE_LOADING_BBID_WEB_REFRESH == appSettingsState || SetupScreenState.STATE_PENDING_BBID_WEB_REFRESH == appSettingsState) {
                    // The zero check means only the first evaluation of a loading spell records
                    // its start. Moving between the four loading states keeps the same start time.
                    if (SetupDurationTracker.this.loadingStartTime == 0) {
                        SetupDurationTracker.this.loadingStartTime = SystemClock.elapsedRealtime();
                        if (!(SetupDurationTracker.this.stallReported || SetupDurationTracker.this.stallTimerStart != 0)) {
                            SetupDurationTracker.this.stallTimerStart = SystemClock.elapsedRealtime();
                            // Setup counts as stalled after two minutes of loading in total
                            if (SetupDurationTracker.this.accumulatedStallTime < 120000) {
                                // The delay is what is left of the two-minute budget. After
                                // earlier spells totalling 45000 ms, a new spell posts the
                                // runnable 75000 ms later, so it fires when loading reaches 120 s
                                // in total.
                                SetupDurationTracker.this.handler.postDelayed(SetupDurationTracker.this.stallRunnable, 120000 - SetupDurationTracker.this.accumulatedStallTime);
                            } else {
                                SetupDurationTracker.this.handler.post(SetupDurationTracker.this.stallRunnable);
                            }
                        }
                    }
                } else {
                    // Leaving the loading states cancels any pending stall report. It also adds
                    // the open intervals to both totals and then zeroes their start marks, so the
                    // next spell starts fresh.
                    SetupDurationTracker.this.handler.removeCallbacks(SetupDurationTracker.this.stallRunnable);
                    if (SetupDurationTracker.this.stallTimerStart > 0) {
                        SetupDurationTracker.this.accumulatedStallTime += SystemClock.elapsedRealtime() - SetupDurationTracker.this.stallTimerStart;
                        SetupDurationTracker.this.stallTimerStart = 0;
                    }
                    if (SetupDurationTracker.this.loadingStartTime > 0) {
                        SetupDurationTracker.this.totalLoadingTime += SystemClock.elapsedRealtime() - SetupDurationTracker.this.loadingStartTime;
                        SetupDurationTracker.this.loadingStartTime = 0;
                    }
                }
                // This runs after the branch above, and the main UI is not a loading state. So
                // totalLoadingTime already includes the final loading spell when it is read below.
                if (SetupScreenState.STATE_MAIN_UI == appSettingsState) {
                    SetupDurationTracker.this.handler.removeCallbacks(SetupDurationTracker.this.stallRunnable);
                    SetupDurationTracker.this.accumulatedStallTime = 0;
                    SetupDurationTracker.this.stallTimerStart = 0;
                    SetupDurationTracker.this.awaitingSetup = false;
                    // For example, reaching the main UI 95000 ms after the last
                    // registration-screen evaluation gives setupDuration 95000, which integer
                    // division below reports as 95.
                    SetupDurationTracker.this.setupDuration = SystemClock.elapsedRealtime() - SetupDurationTracker.this.setupStartTime;
                    EventTracker eventTracker = Alaskaki.getEventTracker();
                    // Here the new-account check only chooses the event name; the stall event
                    // instead sends it as a property.
                    boolean isNewAccount = SetupDurationTracker.isNewAccount();
                    long setupDurationSeconds = SetupDurationTracker.this.setupDuration / 1000;
                    long loadingDurationSeconds = SetupDurationTracker.this.totalLoadingTime / 1000;
                    // Cleared right after it is read, so a later setup run starts its loading
                    // total from zero.
                    SetupDurationTracker.this.totalLoadingTime = 0;
                    try {
                        JSONObject properties = new JSONObject();
                        EventName eventName;
                        properties.put(EventProperty.TotalSetupTime.toString(), setupDurationSeconds);
                        properties.put(EventProperty.TotalLoadingTime.toString(), loadingDurationSeconds);
                        properties.put(EventProperty.TimeInSplash.toString(), eventTracker.timeInSplash);
                        properties.put(EventProperty.TimeInLogin.toString(), eventTracker.timeInLogin);
                        properties.put(EventProperty.TimeInSettingUpBbm.toString(), eventTracker.timeInSettingUpBbm);
                        properties.put(EventProperty.TimeInFindFriendsLoading.toString(), eventTracker.timeInFindFriendsLoading);
                        properties.put(EventProperty.TimeInDeviceSwitchLoading.toString(), eventTracker.timeInDeviceSwitchLoading);
                        properties.put(EventProperty.TimeInDeviceSwitch.toString(), eventTracker.timeInDeviceSwitch);
                        properties.put(EventProperty.TimeInAddFriends.toString(), eventTracker.timeInAddFriends);
                        properties.put(EventProperty.TimeInInviteFriends.toString(), eventTracker.timeInInviteFriends);
                        properties.put(EventProperty.TimeInSetupError.toString(), eventTracker.timeInSetupError);
                        properties.put(EventProperty.NumberOfBbidErrors.toString(), eventTracker.numberOfBbidErrors);
                        properties.put(EventProperty.LastBbidError.toString(), Integer.toString(eventTracker.lastBbidError));
                        properties.put(EventProperty.NumberOfBbmCoreErrors.toString(), eventTracker.setupErrorCount);
                        // A null last setup error is sent as the name of SetupState.NoError
                        // instead of being left out.
                        properties.put(EventProperty.LastBbmCoreError.toString(), eventTracker.lastSetupError == null ? SetupState.NoError.name() : eventTracker.lastSetupError.name());
                        properties.put(EventProperty.NumberOfAddFriends.toString(), eventTracker.addFriendsCount);
                        properties.put(EventProperty.NumberOfInviteFriends.toString(), eventTracker.inviteFriendsCount);
                        properties.put(EventProperty.NumberOfSentAddFriends.toString(), eventTracker.sentAddFriendsCount);
                        properties.put(EventProperty.NumberOfSentInviteFriends.toString(), eventTracker.sentInviteFriendsCount);
                        properties.put(EventProperty.DeviceSwitchCancelCount.toString(), eventTracker.deviceSwitchCancelCount);
                        properties.put(EventProperty.DeviceSwitchContinueCount.toString(), eventTracker.deviceSwitchContinueCount);
                        properties.put(EventProperty.AllowContactUpload.toString(), Alaskaki.getSetupConfig().isIcebergUploadAllowed());
                        if (isNewAccount) {
                            eventName = EventName.SignUpEvent;
                        } else {
                            eventName = EventName.SignInEvent;
                        }
                        // The event is sent through the tracker and also logged with the tracker's
                        // distinctId. A JSONException from any put skips both.
                        eventTracker.trackEventNow(eventName, properties);
                        Logger.logMixpanel(properties, eventTracker.distinctId, eventName.toString());
                    } catch (JSONException e) {
                        Logger.error(e, "EventTracker.trackLogin()", new Object[0]);
                    }
                }
            }
        }
    };
    /**
     * Runs on the handler's thread. evaluate removes it whenever it sees a non-loading state while
     * awaiting setup, or reaches the main UI.
     */
    Runnable stallRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!SetupDurationTracker.this.stallReported) {
                long now = SystemClock.elapsedRealtime();
                long currentSetupDurationMillis = now - SetupDurationTracker.this.setupStartTime;
                // Adds the open spell to the closed total: 30000 ms of earlier loading plus a
                // spell begun 90000 ms ago gives 120000 ms, reported as 120 seconds.
                long currentLoadingDurationMillis = SetupDurationTracker.this.totalLoadingTime + (now - SetupDurationTracker.this.loadingStartTime);
                EventTracker eventTracker = Alaskaki.getEventTracker();
                boolean isNewAccount = SetupDurationTracker.isNewAccount();
                long setupDurationSeconds = currentSetupDurationMillis / 1000;
                long loadingDurationSeconds = currentLoadingDurationMillis / 1000;
                try {
                    JSONObject properties = new JSONObject();
                    properties.put(EventProperty.NewAccount.toString(), isNewAccount);
                    properties.put(EventProperty.TotalSetupTime.toString(), setupDurationSeconds);
                    properties.put(EventProperty.TotalLoadingTime.toString(), loadingDurationSeconds);
                    properties.put(EventProperty.TimeInSplash.toString(), eventTracker.timeInSplash);
                    properties.put(EventProperty.TimeInLogin.toString(), eventTracker.timeInLogin);
                    properties.put(EventProperty.TimeInSettingUpBbm.toString(), eventTracker.timeInSettingUpBbm);
                    properties.put(EventProperty.TimeInFindFriendsLoading.toString(), eventTracker.timeInFindFriendsLoading);
                    properties.put(EventProperty.TimeInDeviceSwitchLoading.toString(), eventTracker.timeInDeviceSwitchLoading);
                    properties.put(EventProperty.TimeInDeviceSwitch.toString(), eventTracker.timeInDeviceSwitch);
                    properties.put(EventProperty.TimeInAddFriends.toString(), eventTracker.timeInAddFriends);
                    properties.put(EventProperty.TimeInInviteFriends.toString(), eventTracker.timeInInviteFriends);
                    properties.put(EventProperty.TimeInSetupError.toString(), eventTracker.timeInSetupError);
                    properties.put(EventProperty.NumberOfBbidErrors.toString(), eventTracker.numberOfBbidErrors);
                    properties.put(EventProperty.LastBbidError.toString(), Integer.toString(eventTracker.lastBbidError));
                    properties.put(EventProperty.NumberOfBbmCoreErrors.toString(), eventTracker.setupErrorCount);
                    properties.put(EventProperty.LastBbmCoreError.toString(), eventTracker.lastSetupError == null ? SetupState.NoError.name() : eventTracker.lastSetupError.name());
                    properties.put(EventProperty.NumberOfAddFriends.toString(), eventTracker.addFriendsCount);
                    properties.put(EventProperty.NumberOfInviteFriends.toString(), eventTracker.inviteFriendsCount);
                    properties.put(EventProperty.NumberOfSentAddFriends.toString(), eventTracker.sentAddFriendsCount);
                    properties.put(EventProperty.NumberOfSentInviteFriends.toString(), eventTracker.sentInviteFriendsCount);
                    properties.put(EventProperty.DeviceSwitchCancelCount.toString(), eventTracker.deviceSwitchCancelCount);
                    properties.put(EventProperty.DeviceSwitchContinueCount.toString(), eventTracker.deviceSwitchContinueCount);
                    properties.put(EventProperty.AllowContactUpload.toString(), Alaskaki.getSetupConfig().isIcebergUploadAllowed());
                    eventTracker.trackEventNow(EventName.SetupStalled, properties);
                    Logger.logMixpanel(properties, eventTracker.distinctId, EventName.SetupStalled.toString());
                } catch (JSONException e) {
                    Logger.error(e, "EventTracker.trackSetupStalled()", new Object[0]);
                }
                // Set even when building the properties threw, so a failed stall report is not
                // tried again.
                SetupDurationTracker.this.stallReported = true;
            }
        }
    };
    /**
     * The no-argument constructor binds to the Looper of the thread that constructs this tracker,
     * so stallRunnable runs on that thread.
     */
    Handler handler = new Handler();
    Alaskaki app;

    public SetupDurationTracker(Alaskaki app) {
        this.app = app;
    }

    static boolean isNewAccount() {
        String bbdmn = null;
        try {
            bbdmn = IDS.ids_get_bbmdn();
        } catch (Exception e) {
            Logger.error(e, "Error getting bbmdn checking if account is new", new Object[0]);
        }
        // Only a non-null, non-empty result counts as new. Null, an empty string or a caught
        // exception all give false, which selects SignInEvent at completion.
        return (bbdmn == null || bbdmn.length() == 0) ? false : true;
    }
}
