package com.norvanor.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.norvanor.CoreConnection;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration: a token refresh from the instance-id service asks GcmRegistrationService for
 * new tokens (one per sender id); the service gets each from the instance-id stand-in and stores it,
 * and the app's token holder hands it out. (The device stand-in has no Play services, so BbmService
 * does not ask at start.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void aTokenRefreshRegistersAndStoresATokenPerSender() {
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.getPackageName());
        assertEquals(GcmInstanceIDListenerService.class.getName(), app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        Robolectric.buildService(GcmInstanceIDListenerService.class, refresh).create().startCommand(0, 1);

        List<Intent> requests = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && GcmRegistrationService.class.getName().equals(started.getComponent().getClassName())) {
                requests.add(started);
            }
        }
        assertEquals(2, requests.size());
        for (Intent request : requests) {
            Robolectric.buildService(GcmRegistrationService.class, request).create().startCommand(0, 1);
        }
        CoreConnection.await(() -> GcmTokens.getBbmToken(app).getToken() != null && GcmTokens.getBrirotoToken(app).getToken() != null);

        String bbm = GcmTokens.getBbmToken(app).getToken();
        assertFalse(bbm.isEmpty());
        assertNotEquals(bbm, GcmTokens.getBrirotoToken(app).getToken());
        CoreConnection.await(() -> bbm.equals(android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_registration_token", null)));
        assertEquals(bbm, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("gcm_registration_token", null));
    }
}
