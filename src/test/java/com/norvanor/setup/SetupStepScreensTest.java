/*
 * Opens setup step screens one at a time from the intent their state gives and checks what each
 * shows and starts. A continue-style click must store its flag or version, and then start, for
 * request code 0, the screen of the state SetupManager marks active afterwards; assertMovedOn
 * checks that. The phone step opens the identity code screen and, given a failure result, opens
 * the sign-in error screen with SMS wording. The last test only opens the remaining step screens
 * and checks that their buttons have text. setUp re-enables ButterKnife's click debouncing before
 * every test.
 */
package com.norvanor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.ids.EditActivity;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ui.activities.BbidErrorActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Setup screens opened with the intent their state gives (SetupLauncherActivity.getSetupIntent):
 * the terms update, add friends, the upgrade notice and the phone verification step, whose failure
 * opens the sign-in error screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupStepScreensTest {

    /** ButterKnife lets one click through per main-looper turn: a click an earlier test left unturned must not block these. */
    @Before
    public void setUp() {
        // ReflectionHelpers writes the static field directly, whatever its access.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Fails straight away if the state's intent targets some other class than the one the test
     * expects.
     */
    private static <T extends SetupLauncherActivity> T open(SetupScreenState state, Class<T> screen) {
        Intent intent = SetupLauncherActivity.getSetupIntent(RuntimeEnvironment.getApplication(), state).get();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** launchNestedActivity: the screen of the state SetupManager now marks active, for request 0. */
    private static void assertMovedOn(SetupLauncherActivity screen) {
        Alaskaki app = (Alaskaki) RuntimeEnvironment.getApplication();
        SetupScreenState next = app.getSetupState().getActiveScreen().state;
        // Reads only the next recorded start, so each call checks the single screen the latest
        // click started.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // activityClass is compared as a class name string with the started intent's component.
        assertEquals(next.activityClass, started.intent.getComponent().getClassName());
        assertEquals(0, started.requestCode);
    }

    @Test
    public void theTermsUpdateShowsItsMessageAndContinueRecordsAcceptance() {
        TermsAndPrivacyUpdateActivity terms = open(SetupScreenState.STATE_TERMS_AND_PRIVACY_UPDATE, TermsAndPrivacyUpdateActivity.class);
        TextView message = (TextView) terms.findViewById(R.id.terms_and_privacy_update_message_textview);
        assertEquals(terms.getString(R.string.terms_and_privacy_update_message), message.getText().toString());
        // -1 means no terms update has been accepted yet; the continue click stores 3.
        assertEquals(-1, Alaskaki.getSetupConfig().getMostRecentAcceptedTermsAndPrivacyUpdateVersion());

        terms.findViewById(R.id.terms_and_privacy_update_continue_button).performClick();
        assertEquals(3, Alaskaki.getSetupConfig().getMostRecentAcceptedTermsAndPrivacyUpdateVersion());
        assertMovedOn(terms);
    }

    @Test
    public void addFriendsContinueMarksTheStepShownAndMovesOn() {
        PykAddFriendsActivity addFriends = open(SetupScreenState.STATE_PYK_ADD_FRIENDS, PykAddFriendsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // The default passed is true, so reading false shows that the key is stored and set to
        // false before the click.
        assertTrue(!Alaskaki.getDefaultPreferences().getBoolean("has_shown_pyk_add", true));

        addFriends.findViewById(R.id.button_continue).performClick();
        assertTrue(Alaskaki.getDefaultPreferences().getBoolean("has_shown_pyk_add", false));
        assertMovedOn(addFriends);
    }

    @Test
    public void addFriendsRecreatedAfterRotationStillListsFriendsAndMovesOn() {
        Intent intent = SetupLauncherActivity.getSetupIntent(RuntimeEnvironment.getApplication(), SetupScreenState.STATE_PYK_ADD_FRIENDS).get();
        // recreate() destroys the set-up activity and builds a new one from its saved state, as a
        // rotation would.
        PykAddFriendsActivity addFriends = Robolectric.buildActivity(PykAddFriendsActivity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one child under the root after recreation, and the friends grid still has an
        // adapter.
        assertEquals(1, ((ViewGroup) addFriends.findViewById(R.id.setup_activity_complete_root)).getChildCount());
        assertTrue(((StickyGridHeadersGridView) addFriends.findViewById(R.id.inviteFriendsList)).getAdapter() != null);

        addFriends.findViewById(R.id.button_continue).performClick();
        assertTrue(Alaskaki.getDefaultPreferences().getBoolean("has_shown_pyk_add", false));
        assertMovedOn(addFriends);
    }

    @Test
    public void theUpgradeNoticeOpensTheAppStore() {
        UpgradeActivity upgrade = open(SetupScreenState.STATE_UPGRADE, UpgradeActivity.class);
        upgrade.findViewById(R.id.upgrade_button).performClick();
        Intent store;
        // Skips runtime permission request intents the click may start first, stopping at the
        // first other intent.
        do {
            store = shadowOf(upgrade).getNextStartedActivity();
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(store.getAction()));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the prefix is fixed; the value after hl= is not checked.
        assertTrue(store.getDataString().startsWith("market://details?id=com.bbm&hl="));
        // The upgrade screen stays open after handing off to the store.
        assertTrue(!upgrade.isFinishing());
    }

    @Test
    public void phoneVerificationOpensTheIdentityCodeScreenAndAnSmsFailureShowsItsError() {
        // RECEIVE_SMS is granted before the wrapper opens; the wrapper's first start is then
        // expected to be the identity code screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECEIVE_SMS");
        EditWrapperActivity wrapper = open(SetupScreenState.STATE_PHONE_SPLASH, EditWrapperActivity.class);
        ShadowActivity.IntentForResult verify = shadowOf(wrapper).getNextStartedActivityForResult();
        assertEquals(EditActivity.class.getName(), verify.intent.getComponent().getClassName());
        // The request code and the "upgrade" extra are checked as exact values.
        assertEquals(1473, verify.requestCode);
        assertEquals("nagToAddPhone", verify.intent.getStringExtra("upgrade"));

        // The identity screen closes with IDS_FAILURE and the SMS verification code as its result.
        shadowOf(wrapper).receiveResult(verify.intent, -1, new Intent().putExtra("IDS_ACTIVTY_RESULT", 50501));
        // The wrapper answers the failure result by starting the error screen for a result, with
        // request code 973.
        ShadowActivity.IntentForResult error = shadowOf(wrapper).getNextStartedActivityForResult();
        assertEquals(BbidErrorActivity.class.getName(), error.intent.getComponent().getClassName());
        assertEquals(973, error.requestCode);

        BbidErrorActivity screen = Robolectric.buildActivity(BbidErrorActivity.class, error.intent).setup().get();
        assertEquals(screen.getString(R.string.sms_verification_error), ((TextView) screen.findViewById(R.id.error)).getText().toString());
        // Both the title and the description carry the SMS verification wording rather than a
        // general error.
        assertEquals(screen.getString(R.string.sms_error_verfication_msg), ((TextView) screen.findViewById(R.id.errorDescription)).getText().toString());
    }

    @Test
    public void theStepScreensThatNoOtherTestOpensShowTheirButtonsWords() {
        // Each row holds a state, the screen class that state must open and a button whose text is
        // checked.
        Object[][] screens = {
                {SetupScreenState.STATE_DEVICE_SWITCH, DeviceSwitchActivity.class, R.id.setup_footer_button_right},
                {SetupScreenState.STATE_BBID_ERROR, SetupBbidErrorActivity.class, R.id.button_retry},
                {SetupScreenState.STATE_NOTIFICATION_SPLASH_XIAOMI, XiaomiNotificationPromoteActivity.class, R.id.xiaomi_notificaion_continue_botton},
                {SetupScreenState.STATE_PYK_INVITE, PykInviteFriendsActivity.class, R.id.button_continue}};
        for (Object[] screen : screens) {
            // The Object cells are cast back to their types; the class cast is unchecked but
            // matches how the table is filled.
            SetupLauncherActivity shown = open((SetupScreenState) screen[0], (Class<? extends SetupLauncherActivity>) screen[1]);
            assertTrue(((Button) shown.findViewById((Integer) screen[2])).getText().length() > 0);
        }
        // With the system's notifications off, the notification step lists the system's four settings.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        NotificationPromoteActivity promote = open(SetupScreenState.STATE_NOTIFICATION_SPLASH, NotificationPromoteActivity.class);
        // Four rows, one per system setting the user must change.
        assertEquals(4, ((ListView) promote.findViewById(R.id.notification_enable_os_notification_steps_list)).getAdapter().getCount());
        // The web refresh loading state opens the feature carousel, which must have at least one
        // page.
        FeatureCarouselActivity carousel = open(SetupScreenState.STATE_LOADING_BBID_WEB_REFRESH, FeatureCarouselActivity.class);
        assertTrue(((ViewPager) carousel.findViewById(R.id.vp_carousel)).getAdapter().getCount() > 0);
        // Nothing in the app starts the profile step; it opens on its own intent.
        ProfileSetupActivity profile = Robolectric.buildActivity(ProfileSetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileSetupActivity.class)).setup().get();
        // The profile step sets its own action bar title and labels its add-photo button.
        assertEquals(profile.getString(R.string.activity_profile_setup_title), profile.getSupportActionBar().getTitle().toString());
        assertTrue(((Button) profile.findViewById(R.id.btAddPhoto)).getText().length() > 0);
    }
}
