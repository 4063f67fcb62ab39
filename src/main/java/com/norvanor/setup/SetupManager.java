/*
 * Decides which setup screen the container shows by reading the core's global states through the
 * data model and publishing a ScreenState into activeScreen, which activeScreenSource exposes.
 * Four monitors copy the bbidState, setupState, upgradeNotification and isUpinEnabled globals into
 * ObservableValues, and ComputedValue sources wrap those values. getActiveScreen, called from
 * activeScreenMonitor, reads the sources and works through a fixed order of checks: fatal state,
 * service start, FQDN wait, authorization, connection, errors, device switch, loading, PYK and
 * splash screens, and finally the main UI. bbidMonitor sends changed credentials to the core,
 * restoreMonitor sends a setup skip and display name when a restore is detected, and a goAway
 * message resets shared state through clearAllData.
 */
package com.norvanor.setup;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.garrobex.ids.IDS;
import com.norvanor.Alaskaki;
import com.norvanor.SentinelLimitRunnable;
import com.norvanor.BbmContext;
import com.norvanor.PreferenceStore;
import com.norvanor.SetupState;
import com.norvanor.chat.ApiClient.Requests;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.monitor.MonitorFlags;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.log.Logger;
import com.norvanor.phone.LocalContactEnhancer;
import com.norvanor.suggestions.ContactSuggestionLoader;
import com.norvanor.suggestions.SuggestionSectionLoader;
import com.norvanor.util.ObjectUtil;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.List;
import java.util.Collections;
import org.json.JSONObject;

/**
 * Determines which setup screen should be shown.
 * The main functionality is within getActiveScreen, where the logic to
 * determine which screen is shown exists.  This is made publicly available
 * through the activeScreenSource property.
 */
public final class SetupManager {

    // Listen for messages from Bbmcore relating to display of set up UI.
    private final class GoAwayListener implements ConsumerListener {
        @Override
        public void onMessage(final ServiceLayerMessage msg) {
            // Only a non-null message of type goAway has an effect. It logs the payload's reason,
            // or unknown when absent, then calls clearAllData(false), which resets in-memory state
            // but does not ask the core to wipe stored data.
            if (msg != null && "goAway".equals(msg.type)) {
                Logger.info("SetupManager goAway received from Bbmcore: " + msg.payload.optString("reason", "unknown"));
                clearAllData(false);
            }
        }

        @Override
        public void onClosed() {
            // ignore
        }
    }

    /**
     * A data source that can provide the current error state, if any
     */
    public final class ErrorSource {

        /**
         * Gets the error that is preventing the user from reaching the app, if any.
         *
         * @return The error, wrapped in an Optional
         */
        public com.google.common.base.Optional<SetupState> getError() {
            // A present value here counts as an error. In getActiveScreen it produces
            // STATE_UPGRADE or an error screen, and in restoreMonitor it cancels a pending setup
            // skip.
            return coreConnection.getSetupState();
        }
    }

    /**
     * Its appPreferences supply the what's-new version and the new-install flag that decide
     * whether getActiveScreen shows STATE_WHATS_NEW.
     */
    public WhatsNewMarker whatsNewMarker;

    /**
     * Represents the current screen (activity/fragment) being shown in the container
     * activity.  This also allows passing a small amount of state along with the screen
     * description, such as in the event an error has occurred.
     */
    public static final class ScreenState {
        /**
         * The screen that is to be shown
         */
        public final SetupScreenState state;

        /**
         * The error, if state is STATE_ERROR
         */
        SetupState error = SetupState.NoError;

        /**
         * The error field starts as NoError; createErrorScreen is the place in this class that
         * sets it after construction.
         */
        public ScreenState(final SetupScreenState state) {
            this.state = state;
        }

        /**
         * Combines state and error with the usual multiply-by-31 scheme, counting a null field as
         * 0, so screens that are equal under equals also hash alike.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((state == null) ? 0 : state.hashCode());
            result = prime * result + ((error == null) ? 0 : error.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            final ScreenState other = (ScreenState) obj;
            // Compares both fields by reference with ==, so equality holds only when the same
            // state and error constants are held. This lets separately built screens with matching
            // values count as equal.
            return error == other.error && state == other.state;
        }
    }

    /**
     * Supplies the settings (authorization) state and the connection status used by
     * getActiveScreen and globalBbidStateMonitor.
     */
    final BbmContext core;
    /**
     * Data model used to read the globals, the self user and the local pin, and to send requests
     * such as Wipe, SetupStart, SetupSkip and the user refresh.
     */
    final BbmdsModel coreConnection;

    /**
     * Holds the last ScreenState published by createScreen or createErrorScreen. It starts as
     * STATE_LOADING and is read back through activeScreenSource.
     */
    ObservableValue<ScreenState> activeScreen;

    // Exposed ObservableMonitors for activity setup
    public ObservableMonitor activeScreenMonitor;

    private final GoAwayListener goAwayListener;
    /**
     * Becomes true when restoreMonitor sets a display name during sign-up; bbidMonitor treats that
     * as one of the conditions for sending SetupStart. clearAllData resets it to false.
     */
    final ObservableValue<Boolean> displayNameSent = new ObservableValue<Boolean>(false);

    /**
     * Wraps the data model's setup state so getActiveScreen and restoreMonitor check errors the
     * same way.
     */
    ErrorSource errorSource = new ErrorSource();

    /**
     * Credentials seen on bbidMonitor's previous change. Each pass compares the current
     * credentials against it, it is replaced after every change, and clearAllData resets it to a
     * fresh object so the next pass sees any current credentials as new.
     */
    ServiceLayer.BbidCredentials lastCredentials;

    /**
     * These three mirror core globals. The global-state monitors write them, and the ComputedValue
     * sources read them for getActiveScreen and restoreMonitor.
     */
    ObservableValue<Boolean> upinEnabledState ;
    ObservableValue<String> setupState ;
    ObservableValue<String> bbidState ;

    /**
     * Latches the first non-Unknown credentials state seen while authorized; empty means nothing
     * has been latched yet. getActiveScreen compares it with the current bbidState to detect a
     * later return to Unknown.
     */
    ObservableValue<String> bbidCredentialsState = new ObservableValue<String>("");

    public SetupProgress setupProgress = new SetupProgress();

    public final StateTracker stateTracker = new StateTracker();

    /**
     * Once started, follows the active setup screen and logs each change of its state; reset
     * forgets the last state seen.
     */
    public final class StateTracker {
        /**
         * While false, the monitor's evaluate returns at once and logs nothing.
         */
        public boolean started;
        /**
         * Null before the first logged transition and after reset, so the first evaluation after
         * starting logs null -> current state.
         */
        private SetupScreenState lastState;

        public final ObservableMonitor monitor = new ObservableMonitor((byte) 0) {
            @Override
            protected void evaluate() throws ObservableException {
                if (!started) {
                    return;
                }
                // Reads the published screen through activeScreenSource, and logs only when the
                // screen state differs by reference from the last one seen.
                final SetupScreenState state = activeScreenSource.get().state;
                if (state != lastState) {
                    Logger.info("Setup state " + lastState + " -> " + state);
                    lastState = state;
                }
            }
        };

        /**
         * After clearing, the next evaluation logs a transition even if the screen has not
         * changed.
         */
        public void reset() {
            lastState = null;
        }
    }

    // wait for 3 seconds, then set setHasFetchedFQDN to true
    Runnable fqdnTimeoutTask;
    /**
     * Created on the main looper by the FQDN waiter. While it is non-null, a timeout is already
     * scheduled, which prevents a second FqdnTimeoutTask from being posted.
     */
    Handler handler;

    /**
     * Decides whether the UI must block while the FQDN is unfetched. getActiveScreen builds it on
     * demand, then disposes it and sets it back to null once the FQDN is marked fetched.
     */
    private ComputedValue<Boolean> pykFetchWaiter = null;


    /**
     * Taken from Alaskaki.getSetupConfig() at construction; supplies the contact-upload and PYK
     * add/invite shown flags.
     */
    PreferenceStore userSettings;



    /**
     * The initial values shape the first screen. activeScreen starts at STATE_LOADING, the string
     * states start empty, which keeps getActiveScreen's device-switch check at MAYBE, and the
     * boolean states start false.
     */
    public SetupManager(final Alaskaki core) {
        this.lastCredentials = new ServiceLayer.BbidCredentials();
        this.activeScreen = new ObservableValue<ScreenState>(new ScreenState(SetupScreenState.STATE_LOADING));
        this.setupState = new ObservableValue<String>("");
        this.bbidState = new ObservableValue<String>("");
        this.upgradeNotificationState = new ObservableValue<Boolean>(false);
        this.upinEnabledState = new ObservableValue<Boolean>(false);

        this.core = core;

        this.userSettings = Alaskaki.getSetupConfig();
        this.coreConnection = Alaskaki.getDataModel();

        this.whatsNewMarker = new WhatsNewMarker(core);

        // Its evaluate only calls getActiveScreen and ignores the return value; the screen is
        // published as a side effect through createScreen or createErrorScreen.
        this.activeScreenMonitor = new ObservableMonitor() {
            @Override
            protected void evaluate() throws ObservableException {
                SetupManager.this.getActiveScreen();
            }
        };

        this.activeScreenSource.eager = true;
        this.goAwayListener = new GoAwayListener();
        // Registers the listener with the primary data store so that a goAway message from the
        // core can reset setup state.
        Alaskaki.getPrimaryDataStore().addConsumer(goAwayListener);
        
    }

    //Set the screen to a specified state and return the new screen.
    private ScreenState createScreen(final SetupScreenState screenState) {
        // Publishing happens here, so each branch of getActiveScreen that builds a screen also
        // updates activeScreen and, through it, activeScreenSource.
        final ScreenState screen = new ScreenState(screenState);
        this.activeScreen.setValue(screen);

        return screen;
    }

    //Create the screen for when an error condition occurs.
    private ScreenState createErrorScreen (final SetupState errorState) {
        final ScreenState screen = new ScreenState(SetupScreenState.STATE_ERROR);
        // Only error screens get a non-default error. equals and hashCode include it, so two error
        // screens with different errors count as different states.
        screen.error = errorState;
        this.activeScreen.setValue(screen);

        return screen;
    }

    /**
     * Computes the active screen from the observed setup states and publishes it.
     * @return The new active screen state
     */
    public ScreenState getActiveScreen() {
        // All four sources are read before any branch, so every later check in this pass uses the
        // same snapshot of the states.
        final String bbidCredentialsValue = this.bbidStateSource.get();
        final String setupStateValue = this.setupStateSource.get();
        final boolean upgradeNotificationShown = this.upgradeNotificationSource.get();
        final boolean upinEnabled = this.upinEnabledSource.get();

        // Chooses between the web-refresh and plain variants of the pending, loading,
        // device-switch and contact-prompt screens throughout this method.
        final boolean useWebRefresh = UiUtils.isBbidWebRefreshEnabled();

        ScreenState retval;

        // A set boolean state takes priority over every other check and yields STATE_FATAL_ERROR.
        if (Alaskaki.isBooleanStateSet()) {
            retval = this.createScreen(SetupScreenState.STATE_FATAL_ERROR);
        } else {
            // Do not proceed with any workflows until the core service is up and running
            if (!Alaskaki.getInstance().backgroundState.get()) {
               // While backgroundState is false, only STATE_PENDING is shown and none of the
               // checks below run.
               retval = this.createScreen(SetupScreenState.STATE_PENDING);
            }
            else {
                // Until the FQDN is marked fetched, the waiter decides whether to block. Once it
                // is marked, the waiter is disposed and nulled, so a later unmarked pass would
                // build a new one.
                if (!Alaskaki.getSetupConfig().hasFetchedBbidFqdn()) {

                    // The first pass builds the waiter; every pass, including the first, then
                    // reads its value.
                    if (pykFetchWaiter == null) {
                        // compute blocks only when the service is up, the FQDN is unfetched and
                        // RemoteConfig's baseUrl is empty. In that case it schedules one
                        // FqdnTimeoutTask 3000 ms later on the main looper, which marks the FQDN
                        // fetched even if no URL ever arrives.
                        pykFetchWaiter = new ComputedValue<Boolean>() {
                            protected Boolean compute() throws ObservableException
                            {
                                boolean blockingUI = false;
                                if (Alaskaki.getInstance().backgroundState.get()
                                        && !Alaskaki.getSetupConfig().hasFetchedBbidFqdn()) {
                                    if (TextUtils.isEmpty(RemoteConfig.getInstance().baseUrl.get())) {
                                        if (handler == null) {
                                            handler = new Handler(Looper.getMainLooper());
                                            fqdnTimeoutTask = new FqdnTimeoutTask(SetupManager.this);
                                            handler.postDelayed( fqdnTimeoutTask, 3000);

                                            Logger.debug("set setHasFetchedFQDN in 3000ms");
                                        }
                                        blockingUI = true;
                                    } else {
                                        // Once baseUrl is non-empty, the FQDN is marked fetched at
                                        // once, and any scheduled timeout is removed together with
                                        // its handler, so a later block would schedule a new one.
                                        if (!Alaskaki.getSetupConfig().hasFetchedBbidFqdn())
                                            Alaskaki.getSetupConfig().markFetchedBbidFqdn();

                                        if (handler != null && fqdnTimeoutTask != null) {
                                            handler.removeCallbacks(fqdnTimeoutTask);
                                            fqdnTimeoutTask = null;
                                            handler = null;
                                        }

                                        Logger.debug("cancel blocking UI");
                                    }
                                } else {
                                    Logger.debug("Skip blocking UI");
                                }
                                return blockingUI;
                            }
                        };
                    }
                    // A true result returns a pending screen early and skips everything below,
                    // including the settings-state switch; retval is not assigned on this path.
                    if (pykFetchWaiter.get()) {
                        return createScreen(useWebRefresh ? SetupScreenState.STATE_PENDING_BBID_WEB_REFRESH : SetupScreenState.STATE_PENDING);
                    }
                } else if (pykFetchWaiter != null) {
                    // Disposing the waiter after the FQDN is marked keeps it from being evaluated
                    // again.
                    pykFetchWaiter.dispose();
                    pykFetchWaiter = null;
                }


                // Unauthorized users and users without an account go to registration, and UNKNOWN
                // or PENDING go to a pending screen. Any other state, such as AUTHORIZED, leaves
                // retval null for the detailed checks below.
                switch (this.core.getSettingsState()) {
                    case NOT_AUTHORIZED:
                    case NO_USER_ACCOUNT:
                        retval = this.createScreen(SetupScreenState.STATE_BBID_REGISTRATION);
                        break;
                    case UNKNOWN:
                    case PENDING:
                        retval = this.createScreen(useWebRefresh ? SetupScreenState.STATE_PENDING_BBID_WEB_REFRESH : SetupScreenState.STATE_PENDING);
                        break;
                    default:
                        retval = null;
                        break;
                }

                if (retval == null) {
                    Logger.info("SetupManager getActiveScreen using cached values of bbidState.credentials %s, setupState.state %s", bbidCredentialsValue, setupStateValue);
                    // When isConnected is true, the result is an error screen carrying
                    // AttemptingReconnect, and none of the checks below run.
                    if (this.core.isConnected()) {
                        retval = this.createErrorScreen(SetupState.AttemptingReconnect);
                    } else {
                        final boolean error = Alaskaki.getConnectionState().hasError;
                        // A connection error, together with credentials equal to Unknown and a
                        // setup state other than Success, shows STATE_BBID_ERROR. These equals
                        // checks are case-sensitive, unlike the equalsIgnoreCase checks further
                        // down.
                        if (error && bbidCredentialsValue.equals("Unknown")
                                && !setupStateValue.equals("Success")) {
                            retval = this.createScreen(SetupScreenState.STATE_BBID_ERROR);
                        } else {
                            final com.google.common.base.Optional<SetupState> errorOptional = this.errorSource.getError();
                            // A present setup error shows STATE_UPGRADE when it is
                            // UpgradeRequired, and otherwise an error screen carrying that error.
                            if (errorOptional.isPresent()) {
                                final SetupState errorValue = errorOptional.get();
                                if (errorValue == SetupState.UpgradeRequired) {
                                    retval = this.createScreen(SetupScreenState.STATE_UPGRADE);
                                } else {
                                    retval = this.createErrorScreen(errorValue);
                                }
                            } else {
                                // device_switch stays MAYBE until the required values are known,
                                // then becomes NO, and becomes YES only under the extra conditions
                                // below.
                                TriState device_switch = TriState.MAYBE;

                                // With UPIN enabled, YES requires AUTHORIZED, Verified credentials
                                // and a NotRequested setup state. For example, Verified with
                                // NotRequested while authorized gives YES; Verified with Success
                                // gives NO.
                                if (upinEnabled) {
                                    if (!bbidCredentialsValue.isEmpty() && !setupStateValue.isEmpty()) {
                                        device_switch = TriState.NO;

                                        final ServiceLayer.AuthState auth_state = Alaskaki.getInstance().getSettingsState();
                                        if (auth_state == ServiceLayer.AuthState.AUTHORIZED) {
                                            if (bbidCredentialsValue.equalsIgnoreCase("Verified")) {
                                                if (setupStateValue.equalsIgnoreCase("NotRequested")) {
                                                    device_switch = TriState.YES;
                                                }
                                            }
                                        }
                                    }
                                } else {

                                    // Without UPIN, the local pin must be non-empty and the self
                                    // user must exist before leaving MAYBE. YES also needs the
                                    // user's pin list to be non-empty and not contain the local
                                    // pin; for example, pins [A, B] with local pin C gives YES.
                                    final String my_pin = this.coreConnection.getLocalPin();
                                    final UserProfile myUser = this.coreConnection.getSelfUser();
                                    if (!bbidCredentialsValue.isEmpty()
                                            && !setupStateValue.isEmpty()
                                            && !my_pin.isEmpty()
                                            && myUser.getExists() == TriState.YES) {
                                        device_switch = TriState.NO;

                                        final List<String> pins = myUser.pins;

                                        final ServiceLayer.AuthState auth_state = Alaskaki.getInstance().getSettingsState();
                                        if (auth_state == ServiceLayer.AuthState.AUTHORIZED) {
                                            if (bbidCredentialsValue.equalsIgnoreCase("Verified")) {
                                                if (setupStateValue.equalsIgnoreCase("NotRequested")) {
                                                    if (!my_pin.isEmpty() && !pins.isEmpty() && !pins.contains(my_pin)) {
                                                        device_switch = TriState.YES;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Unknown credentials with a NotRequested setup state, after a
                                // non-Unknown value was latched in bbidCredentialsState, show
                                // PermanentServerError before any device-switch result is
                                // considered.
                                if (bbidCredentialsValue.equalsIgnoreCase("Unknown") &&
                                        setupStateValue.equalsIgnoreCase("NotRequested") &&
                                        !this.bbidCredentialsState.get().isEmpty() &&
                                        !this.bbidCredentialsState.get().equalsIgnoreCase("Unknown")) {
                                    retval = this.createErrorScreen(SetupState.PermanentServerError);
                                } else if (device_switch == TriState.MAYBE) {
                                    // MAYBE means the states are not yet known enough to decide,
                                    // so a pending screen is shown.
                                    retval = this.createScreen(useWebRefresh ? SetupScreenState.STATE_PENDING_BBID_WEB_REFRESH : SetupScreenState.STATE_PENDING);
                                } else if (device_switch == TriState.YES) {
                                    retval = this.createScreen(useWebRefresh ? SetupScreenState.STATE_DEVICE_SWITCH_BBID_WEB_REFRESH : SetupScreenState.STATE_DEVICE_SWITCH);
                                } else if (!(bbidCredentialsValue.equals("Verified") && setupStateValue.equals("Success")) && !setupStateValue.equals("Success")) {
                                    retval = this.createScreen(useWebRefresh ? SetupScreenState.STATE_LOADING_BBID_WEB_REFRESH : SetupScreenState.STATE_LOADING);
                                } else if (!this.userSettings.hasShownContactUpload() && !Alaskaki.getDataModel().isCloudDirectoryEnabled()) {
                                    retval = this.createScreen(useWebRefresh ? SetupScreenState.STATE_CONTACT_LIST_ACCESS_PROMPT_BBID_WEB_REFRESH : SetupScreenState.STATE_CONTACT_LIST_ACCESS_PROMPT);
                                } else {
                                    // Null means no screen is chosen yet; the PYK and what's-new
                                    // checks below may still pick one.
                                    retval = null;

                                    // PYK waiting applies only when PYK is enabled and at least
                                    // one of its add or invite screens is still unshown.
                                    if (Alaskaki.isPykEnabled()
                                            && (!this.userSettings.hasShownPykAdd() || !this.userSettings.hasShownPykInvite())) {
                                        // wait for PYK finish fetching / matching

                                        ContactSuggestionLoader.hasPendingContacts(Alaskaki.getDataModel());

                                        final Alaskaki alaskaki = Alaskaki.getInstance();
                                        boolean pykFinished;
                                        // Once the sentinel-limit flag is true, the wait is over
                                        // without counting contacts.
                                        if (alaskaki.getSentinelLimitReached().get()) {
                                            Logger.info("Alaska PYK sentinel limit was hit");
                                            pykFinished = true;
                                        } else {
                                            Alaskaki.refreshPyk();
                                            // The first waiting pass posts the sentinel on
                                            // alaskaki.mainHandler with a 10000 ms (10 s) delay; later
                                            // passes count results instead.
                                            if (alaskaki.getPendingRunnable() == null) {
                                                alaskaki.setPendingRunnable(new SentinelLimitRunnable(alaskaki));
                                                alaskaki.getMainHandler().postDelayed(alaskaki.getPendingRunnable(), 10000L);
                                                Logger.info("Alaska start PYK sentinel");
                                            } else {
                                                // Counts the contacts found so far, treating a
                                                // missing contacts value as 0.
                                                final LocalContactEnhancer pykManager = Alaskaki.getPykManager();
                                                int size;
                                                if (pykManager.getContacts() != null && pykManager.getContacts().get() != null) {
                                                    size = pykManager.getContacts().get().size();
                                                } else {
                                                    size = 0;
                                                }
                                                Logger.info("Alaska PYK found " + size);
                                                // stop waiting once enough contacts have been found
                                                if (size >= 20) {
                                                    // At 20 or more contacts, the posted sentinel is
                                                    // cancelled and cleared and the flag is set, so
                                                    // pykFinished reads true on this same pass. For
                                                    // example, 25 found on a later pass ends the wait at
                                                    // once.
                                                    alaskaki.getMainHandler().removeCallbacks(alaskaki.getPendingRunnable());
                                                    alaskaki.setPendingRunnable(null);
                                                    alaskaki.getSentinelLimitReached().setValue(true);
                                                }
                                            }
                                            // Below 20 contacts the wait goes on until
                                            // sentinelLimitReached becomes true.
                                            pykFinished = alaskaki.getSentinelLimitReached().get();
                                        }

                                        // While PYK is unfinished, the loading screen stays up and
                                        // the add, invite and what's-new checks are skipped.
                                        if (!pykFinished) {

                                            // once PYK is done, then show 'add friends' and 'invite friends' views...
                                            // or show the whats new screen

                                            Logger.info("SetupManager getActiveScreen waiting on PYK processing...");

                                            retval = this.createScreen(useWebRefresh ? SetupScreenState.STATE_LOADING_BBID_WEB_REFRESH : SetupScreenState.STATE_LOADING);
                                        }
                                        else {

                                            // After dismissInvites, a non-empty loader shows
                                            // STATE_PYK_ADD_FRIENDS. An empty loader records
                                            // has_shown_pyk_add as true in the default preferences
                                            // with commit, and leaves retval null so the invite
                                            // check can run.
                                            if (!userSettings.hasShownPykAdd()) {
                                                SuggestionSectionLoader loader = new SuggestionSectionLoader(Alaskaki.getPykRecords(), Alaskaki.getAppModel());
                                                loader.dismissInvites();

                                                if (loader.size() > 0) {
                                                    retval = this.createScreen(SetupScreenState.STATE_PYK_ADD_FRIENDS);
                                                } else {
                                                    retval = null;
                                                    Logger.info("No local friends to add. Skipping the 'Add Friends' screen");
                                                    Alaskaki.getDefaultPreferences().edit().putBoolean("has_shown_pyk_add", true).commit();
                                                }
                                            } else {
                                                retval = null;
                                            }

                                            // The invite screen is considered only when
                                            // add-friends was not chosen on this pass. It uses a
                                            // fresh loader with friend suggestions hidden, and
                                            // records has_shown_pyk_invite when the loader is
                                            // empty.
                                            if (retval == null && !userSettings.hasShownPykInvite()) {
                                                SuggestionSectionLoader loader = new SuggestionSectionLoader(Alaskaki.getPykRecords(), Alaskaki.getAppModel());
                                                loader.hideFriendSuggestions();

                                                if (loader.size() > 0) {
                                                    retval = this.createScreen(SetupScreenState.STATE_PYK_INVITE);
                                                } else {
                                                    Logger.info("No local friends to add. Skipping the 'Invite To BBM' screen");
                                                    Alaskaki.getDefaultPreferences().edit().putBoolean("has_shown_pyk_invite", true).commit();
                                                }
                                            }
                                        }
                                    }

                                    // With no other screen chosen, what's-new is shown when the
                                    // stored what's-new version differs from 7 and this is not a
                                    // new install.
                                    if (retval == null) {
                                        // show the whats new screen unless it was already shown or this is a new install
                                        if (7 != this.whatsNewMarker.appPreferences.getWhatsNewVersion() && !this.whatsNewMarker.appPreferences.isNewInstall())
                                            retval = this.createScreen(SetupScreenState.STATE_WHATS_NEW);
                                        else {
                                            // Both states must be non-empty to reach the splash
                                            // checks; otherwise a pending screen is shown.
                                            if (!setupStateValue.isEmpty() && !bbidCredentialsValue.isEmpty()) {
                                                // show notification splash
                                                long currentTimeStamp = System.currentTimeMillis();

                                                // The in-app upgrade screen needs the core's upgrade
                                                // flag and at least 86400000 ms (24 hours) since the
                                                // stored last-shown timestamp. When nothing is
                                                // stored, the default 0 lets any current time
                                                // qualify.
                                                if (upgradeNotificationShown && (currentTimeStamp - Alaskaki.getDefaultPreferences().getLong("inapp_upgrade_notification_last_show_timestamp", 0L)) >= 86400000L) {
                                                    retval = this.createScreen(SetupScreenState.STATE_INAPP_UPGRADE);
                                                } else {

                                                    // Notification promotion is gated by remote config.
                                                    // Both splash variants share one promote period,
                                                    // 604800000 ms (7 days) by default, but each keeps
                                                    // its own last-shown timestamp.
                                                    if (RemoteConfig.getInstance().getBoolean("enable_notification_settings_promote")) {

                                                        final long lastPromotionTimeStamp = Alaskaki.getDefaultPreferences().getLong("notify_notification_setting_timestamp", 0L);
                                                        final long lastPromotionTimeStampForXiaomi = Alaskaki.getDefaultPreferences().getLong("notify_notification_setting_timestamp_xiaomi", 0L);

                                                        final long notificationPromotePeriod = RemoteConfig.getInstance().getLong("notification_enable_promote_period", 604800000L);

                                                        boolean notificationPromotionTimedOut = UiUtils.isSplashTimedOut(notificationPromotePeriod, lastPromotionTimeStamp);
                                                        boolean notificationPromotionTimedOutForXiaomi = UiUtils.isSplashTimedOut(notificationPromotePeriod, lastPromotionTimeStampForXiaomi);

                                                        // The general splash needs notifications to be
                                                        // disallowed and its period to have elapsed. The
                                                        // device-specific variant is checked only when the
                                                        // general one is not chosen, and also needs its own
                                                        // remote flag, its own timeout and no stored
                                                        // opt-out.
                                                        if (!Alaskaki.getSetupConfig().isNotificationsAllowed() && notificationPromotionTimedOut) {
                                                            retval = this.createScreen(SetupScreenState.STATE_NOTIFICATION_SPLASH);
                                                        }

                                                        else if (UiUtils.isXiaomiDevice() &&  RemoteConfig.getInstance().getBoolean("enable_xiaomi_notification_splash") && notificationPromotionTimedOutForXiaomi && !Alaskaki.getDefaultPreferences().getBoolean("don't_show_xiaomi_splash_screen", false)) {
                                                            retval = this.createScreen(SetupScreenState.STATE_NOTIFICATION_SPLASH_XIAOMI);
                                                        }

                                                    }

                                                    // When no splash is chosen, a Success setup state
                                                    // leads to STATE_MAIN_UI.
                                                    if (retval == null) {
                                                        if (setupStateValue.equals("Success")) {
                                                            retval = this.createScreen(SetupScreenState.STATE_MAIN_UI);
                                                        } else {
                                                            retval = this.createScreen(useWebRefresh ? SetupScreenState.STATE_LOADING_BBID_WEB_REFRESH : SetupScreenState.STATE_LOADING);
                                                        }
                                                    }
                                                }
                                            } else {
                                                retval = this.createScreen(useWebRefresh ? SetupScreenState.STATE_PENDING_BBID_WEB_REFRESH : SetupScreenState.STATE_PENDING);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            }
        }

        return retval;
    }

    // Clear all account data that is associated with the previous logged in account.
    public void clearAllData(final boolean clearStored) {
        Logger.info("SetupManager clearing all data");
        // Fresh empty credentials make bbidMonitor treat whatever credentials it sees next as a
        // change.
        this.lastCredentials = new ServiceLayer.BbidCredentials();

        this.bbidCredentialsState.setValue("");

        // setupState resets to NotRequested while bbidState and the latched credentials state go
        // empty. With bbidState empty, getActiveScreen's device-switch check stays MAYBE and shows
        // a pending screen once it reaches that step.
        this.setupState.setValue("NotRequested");
        this.bbidState.setValue("");
        this.upinEnabledState.setValue(false);
        this.displayNameSent.setValue(false);

        // Drops any credentials send that was still waiting for the display-name condition.
        this.pendingCredentialsSend = false;
        Alaskaki.getInstance().clearIdentityInternal();

        // Only a true clearStored also asks the core to wipe stored data; the goAway path passes
        // false.
        if (clearStored) {
            this.coreConnection.sendRequest(new Requests.Wipe());
        }
    }
    
    /**
     * Watches the connection's credentials, logs what changed, decides whether they must be sent
     * to the core and sends them once the conditions below hold. pendingCredentialsSend carries an
     * unsent change from one pass to the next.
     */
    public final ObservableMonitor bbidMonitor = new ObservableMonitor() {

        @Override
        protected void evaluate() {
            if (Alaskaki.getDataModel().isUpinAllowed()) {
                final MonitorFlags.MonitorType type = MonitorFlags.MonitorType.SETUP_MANAGER_BBID_MONITOR;
                MonitorFlags.MonitorType.initialize();
            }

            final ServiceLayer.BbidCredentials credentials = Alaskaki.getConnectionState();
            Logger.info("SetupManager monitorBbidCredentials - BBID credentials: " + credentials);

            final boolean hasSentProfileName = SetupManager.this.displayNameSent.get();

            if (Alaskaki.getDataModel().isUpinAllowed()) {
                Logger.info("SetupManager monitorBbidCredentials:  is UPIN: " + Alaskaki.getDataModel().isUpinEnabled() + ", is sign up: " + SignUpChecker.isSignUp() + ", display name sent: " + hasSentProfileName);
            }

            // Check if the current BBID credentials have been modified since the last iteration

            if (!ObjectUtil.areEqual(SetupManager.this.lastCredentials, credentials)) {
                // The change log reports only whether ecoId and token are empty and whether they
                // changed, never their values; the pin is logged only when UPIN is disabled.
                final StringBuilder changeMessage = new StringBuilder();
                changeMessage.append("SetupManager monitorBbidCredentials - BBID credentials changed. ");

                changeMessage.append("ecoId is ");
                changeMessage.append((credentials.ecoId.isEmpty()) ? "" : "not ");
                changeMessage.append("empty (was ");
                changeMessage.append((SetupManager.this.lastCredentials.ecoId.isEmpty()) ? "" : "not ");
                changeMessage.append("empty) data has ");
                changeMessage.append((SetupManager.this.lastCredentials.ecoId.equals(credentials.ecoId)) ? "not " : "");
                changeMessage.append("changed;");

                changeMessage.append("token is ");
                changeMessage.append((credentials.token.isEmpty()) ? "" : "not ");
                changeMessage.append("empty (was ");
                changeMessage.append((SetupManager.this.lastCredentials.token.isEmpty()) ? "" : "not ");
                changeMessage.append("empty) data has ");
                changeMessage.append((SetupManager.this.lastCredentials.token.equals(credentials.token)) ? "not " : "");
                changeMessage.append("changed;");

                if (!Alaskaki.getDataModel().isUpinEnabled()) {
                    changeMessage.append("pin is ");
                    changeMessage.append(credentials.pin);
                    changeMessage.append("(was ");
                    changeMessage.append(SetupManager.this.lastCredentials.pin);
                    changeMessage.append(")");
                }

                Logger.info(changeMessage.toString());

                // With UPIN, a change is flagged for sending when the token and ecoId are both
                // present and lastCredentials.needsUpdate(credentials) is true.
                if (Alaskaki.getDataModel().isUpinEnabled()) {
                    if (!credentials.token.isEmpty() && !credentials.ecoId.isEmpty()) {
                        if (SetupManager.this.lastCredentials.needsUpdate(credentials)) {
                            SetupManager.this.pendingCredentialsSend = true;

                            Logger.info("SetupManager monitorBbidCredentials - Will tell call setup startup if the profile name has been sent.  has profile name been sent " + hasSentProfileName);
                        }
                    }
                } else {
                    // When UPIN is disabled, message needs to be sent when isComplete is satisfied.
                    if (credentials.isComplete() &&
                            SetupManager.this.lastCredentials.needsUpdate(credentials)) {
                        SetupManager.this.pendingCredentialsSend = true;

                        Logger.info("SetupManager monitorBbidCredentials - Will tell bbmcore current BBID credentials since they have changed");
                    }
                }

                // Stored on every detected change, even when nothing is flagged, so the next pass
                // compares against these credentials.
                SetupManager.this.lastCredentials = credentials;
            } else {
                Logger.info("SetupManager monitorBbidCredentials - No change in BBID credentials");
            }

            // A flagged send is tried again on each evaluation until it goes out.
            if (SetupManager.this.pendingCredentialsSend) {
                Logger.info("SetupManager monitorBbidCredentials - Sending current BBID credentials to core");

                if (Alaskaki.getDataModel().isUpinEnabled()) {
                    // With UPIN, SetupStart carrying the ecoId goes out only when the display name
                    // was sent, the flow is not sign-up, or the self user exists with a display
                    // name. Otherwise the flag stays set for a later pass.
                    if (hasSentProfileName
                            || !SignUpChecker.isSignUp()
                            || (SetupManager.this.coreConnection.getSelfUser().getExists() == TriState.YES && !TextUtils.isEmpty(SetupManager.this.coreConnection.getSelfUser().displayName))) {

                        Logger.info("SetupManager monitorBbidCredentials  calling setupStart --> hasSentProfileName " + hasSentProfileName + " is in sign-in flow " + !SignUpChecker.isSignUp());

                        final BbmdsModel coreConnection = SetupManager.this.coreConnection;
                        coreConnection.sendRequest(new Requests.SetupStart(Requests.SetupStart.BbidProvider.Consumer,  SetupManager.this.lastCredentials.ecoId));

                        SetupManager.this.pendingCredentialsSend = false;
                    }
                } else {
                    // Without UPIN, the credentials go out at once with ecoId, token and pin, and
                    // the flag is cleared.
                    Logger.info("SetupManager: monitorPlatformCredentials: Sending deprecated BbmdsModel.Msg.bbidCredentials message to bbmcore with ecoId: " + SetupManager.this.lastCredentials.ecoId + ", token: " + (SetupManager.this.lastCredentials.token.isEmpty() ? "empty" : "present") + ", pin: " + SetupManager.this.lastCredentials.pin);

                    final BbmdsModel coreConnection = SetupManager.this.coreConnection;
                    coreConnection.sendRequest(new Requests.BbidCredentials(SetupManager.this.lastCredentials.ecoId, SetupManager.this.lastCredentials.token).pin(SetupManager.this.lastCredentials.pin));

                    SetupManager.this.pendingCredentialsSend = false;
                }
            }
        }

    };
    
    /**
     * Set by bbidMonitor when changed credentials need sending, and cleared once they are sent or
     * by clearAllData.
     */
    boolean  pendingCredentialsSend = false;
    
    /**
     * Copies the credentials field of the bbidState global into bbidState. It also latches the
     * value into bbidCredentialsState the first time it is non-Unknown while authorized: Verified
     * latches Verified, and later values do not replace it until clearAllData empties it.
     */
    public final ObservableMonitor globalBbidStateMonitor = new ObservableMonitor() {

        @Override
        protected void evaluate() throws ObservableException {
            // optString yields an empty string when credentials is absent, which the other checks
            // treat as not yet known.
            final String state = coreConnection.getGlobal("bbidState").getValue().optString("credentials");
            Logger.info("SetupManager monitorGlobalBbidState - new state provided: " + state);
            if (core.getSettingsState() == ServiceLayer.AuthState.AUTHORIZED && SetupManager.this.bbidCredentialsState.get().isEmpty() && !state.equals("Unknown")) {
                SetupManager.this.bbidCredentialsState.setValue(state);
            }
            SetupManager.this.bbidState.setValue(state);
        }
    };

    public final ObservableMonitor globalSetupStateMonitor = new ObservableMonitor() {

        @Override
        protected void evaluate() throws ObservableException {
            // optString yields an empty string when state is absent, which getActiveScreen and
            // restoreMonitor treat as not yet known.
            final String state = coreConnection.getGlobal("setupState").getValue().optString("state");
            Logger.info("SetupManager monitorGlobalSetupState - new state provided: " + state);

            SetupManager.this.setupState.setValue(state);
        }
    };
    
    public final ObservableMonitor upgradeNotificationMonitor =  new ObservableMonitor() {
		@Override
		protected void evaluate() throws ObservableException {
            // optBoolean gives false when showNotification is absent, so no upgrade screen is
            // offered.
            final Boolean show = coreConnection.getGlobal("upgradeNotification").getValue().optBoolean("showNotification");
            Logger.info("SetupManager monitorGlobalUpgradeNotification - new state provided: " + show);
            SetupManager.this.upgradeNotificationState.setValue(show);
		}
    };

    public final ObservableMonitor upinStateMonitor = new ObservableMonitor() {
        @Override
        protected void evaluate() throws ObservableException {
            // Reads the global's data directly rather than through getValue(); a missing value
            // counts as false.
            final Boolean enabled = coreConnection.getGlobal("isUpinEnabled").data.optBoolean("value");
            Logger.info("SetupManager monitorGlobalUpinState - upin enabled provided " + enabled);
            SetupManager.this.upinEnabledState.setValue(enabled);
        }
    };

    /**
     * Detects when the core needs a setup skip for a restored account. On each new detection it
     * may set a display name during sign-up and, without UPIN, sends SetupSkip with the backup
     * file path.
     */
    public final ObservableMonitor restoreMonitor = new ObservableMonitor() {

        // Whether the previous pass handled a skip. It takes the current requiresSetupSkip at the
        // end of each qualifying pass, so a pass that no longer needs a skip re-arms it.
        boolean restoreSkipSent = false;

        @Override
        protected void evaluate() {
            final String credentialsValue = SetupManager.this.bbidStateSource.get();
            final String setupStateValue = SetupManager.this.setupStateSource.get();
            final ServiceLayer.BbidCredentials credentials = Alaskaki.getConnectionState();
            final UserProfile myUser = SetupManager.this.coreConnection.getSelfUser();
            final String localPin = SetupManager.this.coreConnection.getLocalPin();

            if (Alaskaki.getDataModel().isUpinAllowed()) {
                final MonitorFlags.MonitorType type = MonitorFlags.MonitorType.SETUP_MANAGER_RESTORE_MONITOR;
                MonitorFlags.MonitorType.initialize();
            }

            Logger.debug("SetupManager: RestoreMonitor: credentials: " + credentialsValue + ", setupState: " + setupStateValue + ", credentials: " + credentials + ", myUser.exists: " + myUser.getExists().name() + ", myUser.uri: " + myUser.uri + ", localPin: " + localPin + ", Upin is enabled? " + Alaskaki.getDataModel().isUpinEnabled());

            // Check that we have all the required information for doing restore
            if (myUser.getExists() == TriState.YES
                    && !credentialsValue.isEmpty()
                    && !setupStateValue.isEmpty()
                    && credentials.isComplete()) {

                // Nothing happens unless the self user exists, both states are known, the
                // credentials are complete and UPIN is allowed.
                if (Alaskaki.getDataModel().isUpinAllowed()) {
                    final List<String> pins = myUser.pins;

                    boolean requiresSetupSkip = false;
                    // A skip is needed with a NotRequested setup state and either UPIN with
                    // Unknown credentials or no UPIN with Verified credentials, provided the pin
                    // list is empty or contains the local pin.
                    if (setupStateValue.equalsIgnoreCase("NotRequested")
                            && ((Alaskaki.getDataModel().isUpinEnabled() && credentialsValue.equalsIgnoreCase("Unknown"))
                            || (!Alaskaki.getDataModel().isUpinEnabled() && credentialsValue.equalsIgnoreCase("Verified")))) {


                        // An empty pin list also requests a refresh of the local user's record by
                        // uri.
                        if (pins.size() == 0) {
                            // Need to refresh my information
                            SetupManager.this.coreConnection.sendRequest(BbmdsModel.DefaultModel.requestListElements(Collections.singletonList(new JSONObject(Collections.singletonMap("uri", SetupManager.this.coreConnection.getLocalUri()))), "user"));
                        }

                        if (pins.size() == 0 || pins.contains(localPin)) {


                            Logger.info("SetupManager RestoreMonitor - detected bbmcore requires setupSkip");

                            requiresSetupSkip = true;
                        }
                    }

                    // A present setup error cancels the skip. Because restoreSkipSent then becomes
                    // false, a later pass without the error acts again.
                    if (SetupManager.this.errorSource.getError().isPresent()) {
                        Logger.info("SetupManager: RestoreMonitor - will not tell bbmcore setupSkip - error detected: " + Alaskaki.getDataModel().getSetupState().get().name());
                        requiresSetupSkip = false;
                    }

                    if (requiresSetupSkip && !this.restoreSkipSent) {
                        Logger.info("SetupManager RestoreMonitor - will tell bbmcore setupSkip");

                        // A failure to read the preferred name is logged and treated as having no
                        // name.
                        String bbmdn = null;
                        try {
                            bbmdn = IDS.ids_get_bbmdn();
                        } catch (Exception e) {
                            Logger.error(e, "Error getting preferred display name in setup manager");
                        }

                        // A preferred name is used as it is, but it is set, and displayNameSent
                        // marked, only during sign-up.
                        if (!TextUtils.isEmpty(bbmdn)) {
                            // Use the preferred display name directly

                            if (SignUpChecker.isSignUp()) {
                                Alaskaki.getDataModel().setDisplayName(bbmdn);
                                SetupManager.this.displayNameSent.setValue(true);
                            }

                        } else {
                            String unscrambledDisplayNameStr = "";

                            // Only derive a display name when there are no pins yet or no display name is known
                            if (pins.size() == 0 || TextUtils.isEmpty(myUser.displayName)) {

                                // Name order: first and last together (for example, Ann and Lee
                                // give Ann Lee), then either one alone, then the credentials'
                                // display name, then the credentials' pin. With UPIN, an empty
                                // result falls back to the local pin.
                                String firstName = credentials.firstName.trim();
                                String lastName = credentials.lastName.trim();

                                if (!firstName.isEmpty() && !lastName.isEmpty()) {
                                    unscrambledDisplayNameStr = String.format("%s %s", firstName, lastName);
                                } else if (!firstName.isEmpty()) {
                                    unscrambledDisplayNameStr = firstName;
                                } else if (!lastName.isEmpty()) {
                                    unscrambledDisplayNameStr = lastName;
                                } else {
                                    unscrambledDisplayNameStr = credentials.displayName.trim();
                                    if (unscrambledDisplayNameStr.isEmpty()) {
                                        unscrambledDisplayNameStr = credentials.pin;
                                    }
                                }

                                if (Alaskaki.getDataModel().isUpinEnabled() && TextUtils.isEmpty(unscrambledDisplayNameStr)) {
                                    unscrambledDisplayNameStr = localPin;
                                }

                                // The name is set only during sign-up, which also marks
                                // displayNameSent so bbidMonitor may send SetupStart.
                                if (SignUpChecker.isSignUp()) {
                                    Alaskaki.getDataModel().setDisplayName(unscrambledDisplayNameStr);
                                    SetupManager.this.displayNameSent.setValue(true);
                                }
                            }
                        }

                        // SetupSkip with the backup file path goes out only when UPIN is disabled.
                        if (!Alaskaki.getDataModel().isUpinEnabled()) {
                            Alaskaki.getDataModel().sendRequest(new Requests.SetupSkip().restoreFile(BbmdsModel.getBackupFilePath()));
                            Logger.info("SetupManager RestoreMonitor - sent setupSkip to core");
                        } else {
                            Logger.info("SetupManager RestoreMonitor - setupSkip msg will not be sent since UPIN is enabled");
                        }
                    }
                    this.restoreSkipSent = requiresSetupSkip;
                }
            }
        }

    };

    /**
     * Exposes activeScreen as a computed value; StateTracker's monitor reads the published screen
     * through it.
     */
    public final ComputedValue<ScreenState> activeScreenSource = new ComputedValue<ScreenState>() {

        @Override
        protected ScreenState compute() throws ObservableException {
            return SetupManager.this.activeScreen.get();
        }

    };

    /**
     * Wraps setupState for getActiveScreen and restoreMonitor.
     */
    final ComputedValue<String> setupStateSource = new ComputedValue<String>() {

        @Override
        protected String compute() throws ObservableException {
            return SetupManager.this.setupState.get();
        }

    };

    /**
     * Wraps bbidState, which holds the credentials field of the bbidState global, for
     * getActiveScreen and restoreMonitor.
     */
    final ComputedValue<String> bbidStateSource = new ComputedValue<String>() {

        @Override
        protected String compute() throws ObservableException {
            return SetupManager.this.bbidState.get();
        }

    };

    /**
     * Created in the constructor and written by upgradeNotificationMonitor; its value gates the
     * in-app upgrade screen.
     */
    ObservableValue<Boolean> upgradeNotificationState;

    /**
     * Wraps upgradeNotificationState for getActiveScreen's in-app upgrade check.
     */
    private final ComputedValue<Boolean> upgradeNotificationSource = new ComputedValue<Boolean>() {

        @Override
        protected Boolean compute() throws ObservableException {
            return SetupManager.this.upgradeNotificationState.get();
        }

    };

    /**
     * Wraps upinEnabledState; getActiveScreen uses it to choose which device-switch rules apply.
     */
    private final ComputedValue<Boolean> upinEnabledSource = new ComputedValue<Boolean>() {

        @Override
        protected Boolean compute() throws ObservableException {
            return SetupManager.this.upinEnabledState.get();
        }

    };
}
