package com.norvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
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

    /** Opens the connect screen as another installed app's startActivityForResult does, and waits for its grant page. */
    private static SdkInterfaceActivity openGrantPage() {
        CoreConnection.connectSignedIn();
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
        SdkInterfaceActivity activity = controller.setup().get();
        CoreConnection.await(() -> activity.findViewById(R.id.scroll_view_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("org.example.caller", ((TextView) activity.findViewById(R.id.app_display_name)).getText().toString());
        return activity;
    }
}
