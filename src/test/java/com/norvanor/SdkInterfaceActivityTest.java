package com.norvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.norvanor.ui.activities.SettingsGeneralActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkInterfaceActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /** An outside app asks to verify a BBM id before anyone signed in: it gets NoBbmUser and its context back. */
    @Test
    public void verifyBbmIdWithoutAUserAnswersNoBbmUser() {
        // the intent an outside app sends: the action the manifest's filter names
        Intent request = new Intent("com.norvanor.intent.action.VERIFY_BBMID");
        request.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        request.putExtra("appId", "app-1");
        request.putExtra("context", "ctx-42");
        request.putExtra("minApiVersion", "1.0");
        request.putExtra("bbmId", "12345");
        assertEquals(SdkInterfaceActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(request, 0).activityInfo.name);

        SdkInterfaceActivity activity = Robolectric.buildActivity(SdkInterfaceActivity.class, request).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadow.getResultCode());
        assertEquals("NoBbmUser", shadow.getResultIntent().getStringExtra("error"));
        assertEquals("ctx-42", shadow.getResultIntent().getStringExtra("context"));
    }

    /** An outside app asks to connect and the user allows it: the caller gets RESULT_OK with the core's code, its context and the API version. */
    @Test
    public void connectAllowedGivesTheCallerItsCode() {
        SdkInterfaceActivity activity = openGrantPage();
        activity.findViewById(R.id.allow).performClick();
        CoreConnection.await(activity::isFinishing);

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(-1, shadow.getResultCode());
        assertFalse(shadow.getResultIntent().getStringExtra("code").isEmpty());
        assertEquals("ctx-7", shadow.getResultIntent().getStringExtra("context"));
        assertEquals("1.1", shadow.getResultIntent().getStringExtra("apiVersion"));
    }

    /** The user denies the app: the caller gets RESULT_CANCELED. */
    @Test
    public void connectDeniedGivesTheCallerCanceled() {
        SdkInterfaceActivity activity = openGrantPage();
        activity.findViewById(R.id.deny).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultCode());
    }

    /** An app once allowed connects again without asking; after the user removes the apps' permissions in settings, it is asked again. */
    @Test
    public void removedPermissionsMakeTheAppAskAgain() {
        openGrantPage().findViewById(R.id.allow).performClick();
        SdkInterfaceActivity again = open();
        CoreConnection.await(again::isFinishing);
        assertEquals(-1, shadowOf(again).getResultCode());

        SettingsGeneralActivity settings = Robolectric.buildActivity(SettingsGeneralActivity.class).setup().get();
        settings.findViewById(R.id.settings_remove_third_party_permissions_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the tap to its listener through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        SdkInterfaceActivity asked = open();
        CoreConnection.await(() -> asked.findViewById(R.id.scroll_view_container).getVisibility() == View.VISIBLE);
        assertFalse(asked.isFinishing());
    }

    /** Opens the connect screen as another installed app's startActivityForResult does, and waits for its grant page. */
    private static SdkInterfaceActivity openGrantPage() {
        CoreConnection.connectSignedIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        SdkInterfaceActivity activity = open();
        CoreConnection.await(() -> activity.findViewById(R.id.scroll_view_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("org.example.caller", ((TextView) activity.findViewById(R.id.app_display_name)).getText().toString());
        return activity;
    }

    /** The connect screen as an installed app (its package signed) opens it for a result. */
    private static SdkInterfaceActivity open() {
        PackageInfo caller = new PackageInfo();
        caller.packageName = "org.example.caller";
        caller.signatures = new Signature[]{new Signature("0a1b2c3d")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);
        Intent request = new Intent("com.norvanor.intent.action.CONNECT_TO_BBM");
        request.putExtra("appId", "app-7");
        request.putExtra("context", "ctx-7");
        request.putExtra("minApiVersion", "1.0");
        ActivityController<SdkInterfaceActivity> controller = Robolectric.buildActivity(SdkInterfaceActivity.class, request);
        shadowOf(controller.get()).setCallingActivity(new ComponentName("org.example.caller", "org.example.caller.Main"));
        return controller.setup().get();
    }
}
