/*
 * Runs the setup flow against a connected core. Each test sets the sign-in state, connects through
 * CoreConnection, and waits until SetupManager's active screen reaches the expected state. It then
 * checks which activity that state opens and what that screen's buttons change. setUp empties the
 * static credential cache before every test and tearDown closes the connection after it, so each
 * test starts with no credentials and no open core. The helpers build screens from the launcher
 * intent or from getSetupIntent, so the activity under test is the one the app itself would start
 * for that state.
 */
package com.norvanor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.garrobex.ids.UserAuthState;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.SetupState;
import com.norvanor.async.Value;
import com.norvanor.chat.ApiClient;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.ui.activities.MainActivity;

import com.google.common.base.Optional;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The setup flow with the data model joined to the core: from the launcher past loading, each setup
 * screen opens as SetupManager's active state says, from the core's setupState and bbidState and
 * the identity stand-in's sign-in state.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

    /**
     * Alaskaki's credentials cache is static, so in this JVM the app's start still read the previous
     * test's credentials and sent them before the core was joined. A new process starts with none:
     * so does this, and the credentials go to the core once it is joined.
     */
    @Before
    public void setUp() {
        // An absent source empties the static cache; lastCredentials gets an empty instance so no
        // earlier test's credentials remain on the setup state.
        Alaskaki.getConnectionStateCache().setSource(Optional.<Value<ServiceLayer.BbidCredentials>>absent());
        ((Alaskaki) RuntimeEnvironment.getApplication()).getSetupState().lastCredentials = new ServiceLayer.BbidCredentials();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so the next test's connect never finds an open
        // connection.
        CoreConnection.close();
    }

    /**
     * Blocks in CoreConnection until the wanted state is reached, checks that the active screen
     * source agrees, and returns that ScreenState so callers can read fields such as error.
     */
    private static SetupManager.ScreenState awaitScreen(Alaskaki app, SetupScreenState wanted) {
        CoreConnection.awaitSetupScreen(wanted);
        assertEquals(wanted, app.getSetupState().activeScreenSource.get().state);
        return app.getSetupState().activeScreenSource.get();
    }

    /**
     * Consumes started intents in order, skipping those with no component, and returns the first
     * explicit target's class name, or null when none is left.
     */
    private static String nextScreen(ShadowActivity shadow) {
        Intent next;
        while ((next = shadow.getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    private static AppSplashActivity openFromLauncher(Alaskaki app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(AppSplashActivity.class, launcher).setup().get();
    }

    private static <T extends Activity> T openForState(Alaskaki app, SetupScreenState state, Class<T> screen) {
        Intent intent = SetupLauncherActivity.getSetupIntent(app, state).get();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Wraps the value as a {"name", "value"} global and sends it as a list change of type
     * "global", so the data model receives it as if the core had published it, and SetupManager's
     * active screen follows from it.
     */
    private static void coreGlobal(String name, JSONObject value) throws Exception {
        JSONObject global = new JSONObject().put("name", name).put("value", value);
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.requestListChange(Collections.singletonList(global), "global"));
    }

    @Test
    public void aSignInNoLongerValidSendsTheLauncherToTheSignInScreen() {
        // The auth state is set before connecting so that the first setup decision already sees
        // it.
        UserAuthState.setAuthState(UserAuthState.AuthState.NO_LONGER_VALID);
        Alaskaki app = CoreConnection.connect();
        AppSplashActivity splash = openFromLauncher(app);
        awaitScreen(app, SetupScreenState.STATE_BBID_REGISTRATION);

        assertEquals(BbmLoginActivity.class.getName(), nextScreen(shadowOf(splash)));
        // The splash hands over to sign-in and closes itself rather than staying in the back
        // stack.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInTheContactPromptComesFirstAndSkippingItReachesTheMainUi() {
        UserAuthState.setAuthState(UserAuthState.AuthState.AUTHENTICATED);
        Alaskaki app = CoreConnection.connect();
        AppSplashActivity splash = openFromLauncher(app);
        awaitScreen(app, SetupScreenState.STATE_CONTACT_LIST_ACCESS_PROMPT);
        // At this state the splash still opens MainActivity; the prompt itself is opened
        // separately with the intent its state gives.
        assertEquals(MainActivity.class.getName(), nextScreen(shadowOf(splash)));

        ContactListAccessPromptActivity prompt = openForState(app, SetupScreenState.STATE_CONTACT_LIST_ACCESS_PROMPT, ContactListAccessPromptActivity.class);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Declining brings up a second dialog; its positive button confirms the skip, and each
        // click is followed by idling so the dialog's work runs.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog doubleCheck = (AlertDialog) ShadowDialog.getLatestDialog();
        doubleCheck.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Skipping still records the prompt as shown, and the active screen moves on to the main
        // UI.
        assertTrue(Alaskaki.getDefaultPreferences().getBoolean("has_shown_contact_upload", false));
        assertSame(SetupScreenState.STATE_MAIN_UI, app.getSetupState().getActiveScreen().state);
        assertTrue(prompt.isFinishing());
        assertEquals(SetupLifecycleListener.RESULT_SUCCESS, shadowOf(prompt).getResultCode());
    }

    @Test
    public void anUpgradedInstallSeesWhatsNew() {
        // commit() writes synchronously, so these values are stored before connect reads them: the
        // earlier prompts are marked shown, the install is not new and a whats_new_version is set.
        Alaskaki.getDefaultPreferences().edit().putBoolean("has_shown_contact_upload", true)
                .putBoolean("has_shown_pyk_add", true).putBoolean("has_shown_pyk_invite", true)
                .putBoolean("new_install", false).putInt("whats_new_version", 6).commit();
        UserAuthState.setAuthState(UserAuthState.AuthState.AUTHENTICATED);
        Alaskaki app = CoreConnection.connect();
        awaitScreen(app, SetupScreenState.STATE_WHATS_NEW);

        WhatsNewActivity whatsNew = openForState(app, SetupScreenState.STATE_WHATS_NEW, WhatsNewActivity.class);
        // The screen opens and stays open.
        assertTrue(!whatsNew.isFinishing());
    }

    @Test
    public void theCoresUpgradeNoticeAndDisabledStateOpenTheirScreens() throws Exception {
        // Starts signed in, so the flow settles on the main UI before the globals below change it.
        Alaskaki app = CoreConnection.connectSignedIn();
        awaitScreen(app, SetupScreenState.STATE_MAIN_UI);

        // An upgrade notification global alone moves the active screen to the in-app upgrade
        // state.
        coreGlobal("upgradeNotification", new JSONObject().put("showNotification", true));
        awaitScreen(app, SetupScreenState.STATE_INAPP_UPGRADE);
        assertEquals("com.norvanor.ui.activities.InAppUpgradeActivity",
                SetupLauncherActivity.getSetupIntent(app, SetupScreenState.STATE_INAPP_UPGRADE).get().getComponent().getClassName());

        // A Disabled setupState from the core overrides the earlier state and is carried in the
        // error field of the ScreenState.
        coreGlobal("setupState", new JSONObject().put("state", "Disabled"));
        SetupManager.ScreenState error = awaitScreen(app, SetupScreenState.STATE_ERROR);
        assertEquals(SetupState.Disabled, error.error);
        SetupErrorActivity screen = openForState(app, SetupScreenState.STATE_ERROR, SetupErrorActivity.class);
        // Idling lets the error screen fill its text views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.unable_to_connect), ((TextView) screen.findViewById(R.id.error)).getText().toString());
        assertEquals(app.getString(R.string.you_need_a_data_plan_to_use_bbm), ((TextView) screen.findViewById(R.id.errorDescription)).getText().toString());
    }
}
