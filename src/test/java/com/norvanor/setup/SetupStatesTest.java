package com.norvanor.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SetupStatesTest {

    @Test
    public void eachSetupStateOpensItsScreenAndTheMainUiNone() {
        Context context = RuntimeEnvironment.getApplication();

        assertEquals(LoadingActivity.class.getName(),
                SetupLauncherActivity.getSetupIntent(context, SetupState2.STATE_PENDING).get().getComponent().getClassName());
        assertEquals(WhatsNewActivity.class.getName(),
                SetupLauncherActivity.getSetupIntent(context, SetupState2.STATE_WHATS_NEW).get().getComponent().getClassName());
        assertEquals(FeatureCarouselActivity.class.getName(),
                SetupLauncherActivity.getSetupIntent(context, SetupState2.STATE_DEVICE_SWITCH_BBID_WEB_REFRESH).get().getComponent().getClassName());
        assertFalse(SetupLauncherActivity.getSetupIntent(context, SetupState2.STATE_MAIN_UI).isPresent());
    }
}
