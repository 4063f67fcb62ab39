/*
 * Creates a group and opens the history settings for its conversation. The test waits until the
 * admin-only notice is hidden, then clicks the one-week radio button and presses the toolbar's
 * positive button. It then waits for the conversation model to report a one-week period, and
 * checks that the screen is finishing.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.group.GroupService.Requests.GroupConversationOptionsEdit.KeepMessagesFor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group chat's history setting, opened from the group chat's menu, saves the picked period for the admin's group chat. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatHistorySettingsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void adminPicksOneWeekAndTheGroupChatKeepsItsMessagesForAWeek() throws Exception {
        // Element 0 is the group's URI and element 1 is its conversation's URI, passed below under
        // their own extra keys.
        String[] group = GroupScreens.connectAndCreateGroup("Hikers");

        // The intent GroupConversationActivity's history menu item builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatHistorySettingsActivity.class);
        intent.putExtra("groupConversationUri", group[1]);
        intent.putExtra("groupUri", group[0]);
        GroupChatHistorySettingsActivity activity = Robolectric.buildActivity(GroupChatHistorySettingsActivity.class, intent).setup().get();
        ListView options = (ListView) activity.findViewById(R.id.history_list);
        // The admin-only notice turns GONE once the screen knows the user is the group's admin,
        // and the options are checked only after that.
        CoreConnection.await(() -> activity.findViewById(R.id.admin_only_message).getVisibility() == View.GONE);
        // Row 3 of the adapter is the one-week option; the asserts on its label and its enabled
        // state confirm that before it is clicked.
        RadioButton oneWeek = (RadioButton) options.getAdapter().getView(3, null, options).findViewById(R.id.historyRadioButton);
        assertEquals(activity.getString(R.string.group_chat_history_weeks_1), oneWeek.getText().toString());
        assertTrue(oneWeek.isEnabled());

        oneWeek.performClick();
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        CoreConnection.await(() -> Alaskaki.getUiModels().getGroupConversation(group[1]).historyPeriod == KeepMessagesFor._1Week);
        assertEquals(KeepMessagesFor._1Week, Alaskaki.getUiModels().getGroupConversation(group[1]).historyPeriod);
        // Saving also finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
