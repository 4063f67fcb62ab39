/*
 * Two tests open the group's chat list. The first waits for the group's own chat, "Hikers", to
 * appear and taps it, checking that the conversation screen is started with both URIs. The second
 * starts a new chat through the menu's input dialog, checks that its conversation is opened under
 * the group's URI, and waits for its topic to be listed. Each test installs a media-info provider
 * first and closes the core connection afterwards.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ui.dialogs.InputDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The group's chat list, opened as the group's topic card opens it, shows the group's chats and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatListActivityTest {

    @After
    public void tearDown() {
        // Closes the core connection opened by GroupScreens, so each test gets its own.
        CoreConnection.close();
    }

    @Test
    public void showsTheGroupsChatAndOpensIt() throws Exception {
        // Gives every media source a 1000 ms duration with no preparation delay, so any
        // MediaPlayer the screens set up can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String[] group = GroupScreens.connectAndCreateGroup("Hikers");

        // The intent GroupTopicCardView's "view more" builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatListActivity.class);
        intent.putExtra("groupUri", group[0]);
        // Adds the same reorder-to-front flag the "view more" intent carries.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        GroupChatListActivity activity = Robolectric.buildActivity(GroupChatListActivity.class, intent).setup().get();
        ListView chats = (ListView) activity.findViewById(R.id.groupChatslist);
        // The list fills asynchronously; its shown texts are polled until the group's chat name
        // appears.
        CoreConnection.await(() -> GroupScreens.shownTexts(chats).contains("Hikers"));
        assertTrue(GroupScreens.shownTexts(chats).contains("Hikers"));

        // Clicks the first row, which is the only chat a new group has.
        chats.performItemClick(chats.getChildAt(0), 0, chats.getItemIdAtPosition(0));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupConversationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(group[1], started.getStringExtra("groupConversationUri"));
        // Both the conversation's URI and the group's URI must be passed on to the conversation
        // screen.
        assertEquals(group[0], started.getStringExtra("groupUri"));
    }

    @Test
    public void aNewChatOnATopicIsStartedOpenedAndListed() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String[] group = GroupScreens.connectAndCreateGroup("Hikers");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatListActivity.class).putExtra("groupUri", group[0]);
        GroupChatListActivity activity = Robolectric.buildActivity(GroupChatListActivity.class, intent).setup().get();

        shadowOf(activity).clickMenuItem(R.id.group_chatlist_menu_start_chat);
        // The dialog is shown as a fragment transaction, so pending transactions are run before
        // looking it up by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        InputDialog dialog = (InputDialog) activity.getSupportFragmentManager().findFragmentByTag("BBInfoDialog");
        ((EditText) dialog.getDialog().findViewById(R.id.dialog_input_text)).setText("Trip plans");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The conversation is opened once the new chat exists, and that intent is read through
        // CoreConnection's helper.
        Intent opened = CoreConnection.nextStarted(activity);
        assertEquals(GroupConversationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(group[0], opened.getStringExtra("groupUri"));
        // A new conversation's URI is the group's URI followed by "/conversation/".
        assertTrue(opened.getStringExtra("groupConversationUri").startsWith(group[0] + "/conversation/"));
        ListView chats = (ListView) activity.findViewById(R.id.groupChatslist);
        // The new topic is listed asynchronously, once the list's data updates.
        CoreConnection.await(() -> GroupScreens.shownTexts(chats).contains("Trip plans"));
        assertTrue(GroupScreens.shownTexts(chats).contains("Trip plans"));
    }
}
