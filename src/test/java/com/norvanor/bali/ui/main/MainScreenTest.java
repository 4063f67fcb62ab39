package com.norvanor.bali.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.norvanor.R;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.fragments.ChatTabsFragment;
import com.norvanor.ui.fragments.ContactsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen as the splash screen opens it after setup: its bottom tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void newAccountOpensOnContactsAndTheChatsTabOpensOnSelection() {
        // The intent AppSplashActivity.showProgress() builds once setup is done.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("fromStartup", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MainFragment main = activity.getMainFragment();
        assertNotNull(main.getBottomNavigation());
        // A new account has no chats and no groups yet, so the main screen opens on contacts.
        assertEquals("contacts", main.currentPageName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ContactsFragment);

        main.selectTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("chats", main.currentPageName());
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(String.valueOf(shown), shown instanceof ChatTabsFragment);
    }
}
