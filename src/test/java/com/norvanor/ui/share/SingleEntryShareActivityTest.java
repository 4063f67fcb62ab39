package com.norvanor.ui.share;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The share screen opened the way another app opens it (a SEND intent with text): its pages of
 * chats, contacts and groups to share with, and its search field, which filters the page shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SingleEntryShareActivityTest {
    @After
    public void tearDown() {
        CoreConnection.close();
    }

    private static Intent sendText() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClass(RuntimeEnvironment.getApplication(), SingleEntryShareActivity.class);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, "See you at eight");
        return send;
    }

    @Test
    public void sendIntentOpensTheShareScreenWithChatsContactsAndGroups() {
        SingleEntryShareActivity activity = Robolectric.buildActivity(SingleEntryShareActivity.class, sendText()).setup().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.share_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(activity.getString(R.string.share_tab_chats), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.share_tab_contacts), tabs.getTabAt(1).getText().toString());
        assertEquals(activity.getString(R.string.share_tab_groups), tabs.getTabAt(2).getText().toString());
    }

    /** A one-to-one chat with the named user and one message from them, as the core lists it. */
    private static void chatWith(String id, String name) throws Exception {
        String user = "bbmpim://user/id/" + id;
        String conv = "bbmpim://conversation/" + id;
        CoreConnection.coreAdds("user", null, new JSONObject().put("uri", user).put("displayName", name));
        CoreConnection.coreAdds("conversation", null, new JSONObject().put("conversationUri", conv)
                .put("participants", new JSONArray().put(user)).put("numMessages", "1").put("numUnreadMessages", "1").put("lastMessageId", 1));
        CoreConnection.coreAdds("message", conv, new JSONObject().put("conv", id).put("id", "1").put("type", "Text")
                .put("message", "Hi").put("senderUri", user).put("incoming", true).put("status", "Read")
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    private static int rows(RecyclerView chats) {
        chats.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        chats.layout(0, 0, 1080, 1920);
        return chats.getChildCount();
    }

    @Test
    public void theSearchReachesTheChatsPageAfterTheScreenIsMadeAgain() throws Exception {
        CoreConnection.connect();
        chatWith("2a3b4c5d", "Mira");
        chatWith("3b4c5d6e", "Olek");
        ActivityController<SingleEntryShareActivity> screen = Robolectric.buildActivity(SingleEntryShareActivity.class, sendText()).setup();
        // Made again as a rotation makes it: the pages come back from the saved state.
        screen.recreate();
        SingleEntryShareActivity share = screen.get();
        RecyclerView chats = (RecyclerView) share.findViewById(R.id.conversations_list);
        CoreConnection.await(() -> rows(chats) == 2);

        // A name no chat has leaves the page empty.
        ((EditText) share.findViewById(R.id.share_search).findViewById(R.id.search_contacts)).setText("Zoltan");
        CoreConnection.await(() -> rows(chats) == 0);
        assertEquals(0, rows(chats));
    }
}
