package com.norvanor.ui.share;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The share screen opened the way another app opens it (a SEND intent with text): its pages of
 * chats, contacts and groups to share with.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleEntryShareActivityTest {
    @Test
    public void sendIntentOpensTheShareScreenWithChatsContactsAndGroups() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClass(RuntimeEnvironment.getApplication(), SingleEntryShareActivity.class);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "See you at eight");
        SingleEntryShareActivity activity = Robolectric.buildActivity(SingleEntryShareActivity.class, send).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.share_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.share_tab_chats), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.share_tab_contacts), tabs.getTabAt(1).getText().toString());
        assertEquals(activity.getString(R.string.share_tab_groups), tabs.getTabAt(2).getText().toString());
    }
}
