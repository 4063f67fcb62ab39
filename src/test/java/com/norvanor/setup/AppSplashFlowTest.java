package com.norvanor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The setup flow's first state from the launcher: the splash screen opens with its presenter
 * navigating through it, and while the core is loading (no service layer bound) it waits on the
 * splash and opens no other screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSplashFlowTest {

    private static String nextScreen(ShadowActivity shadow) {
        Intent next;
        while ((next = shadow.getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next.getComponent().getClassName();
            }
        }
        return null;
    }

    private static AppSplashActivity openFromLauncher(Application app) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(AppSplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(AppSplashActivity.class, launcher).setup().get();
    }

    @Test
    public void whileTheCoreIsLoadingTheSplashWaits() {
        Application app = RuntimeEnvironment.getApplication();
        AppSplashActivity splash = openFromLauncher(app);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(splash, splash.presenter.navigator);
        assertEquals(null, nextScreen(shadowOf(splash)));
        assertFalse(splash.isFinishing());
    }
}
