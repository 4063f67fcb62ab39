package com.norvanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SdkInterfaceActivityTest {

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
}
