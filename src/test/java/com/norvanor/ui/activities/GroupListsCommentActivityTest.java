/*
 * Creates a group with one list, opens the list's comments screen with the group and list URIs,
 * types a comment into the message field and presses send. It then checks that the comment arrives
 * in the list's comment store with the typed message and appears among the texts of the laid-out
 * comment list. The media player and panel-height settings are made before any screen is built, so
 * the screen's setup already sees them.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.GroupListCommentEntity;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.ui.EmoticonInputPanel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** A group list's comments, opened as GroupUtils.openGroupListComments opens them, send a typed comment and show it. */
@RunWith(RobolectricTestRunner.class)
public class GroupListsCommentActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void typedCommentIsAddedToTheListAndShown() throws Exception {
        // The panel's voice-note button readies a player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The input panel keeps the keyboard height it last saw in a static; a fresh process has none.
        ReflectionHelpers.setStaticField(EmoticonInputPanel.class, "cachedPanelHeight", 0);
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        // Querying before the request lets the await see the new list arrive; its URI then keys
        // both the intent and the comment query.
        ObservableList<GroupListEntity> lists = groups.queryGroupLists(groupUri);
        groups.sendRequest(GroupService.Requests.groupListStartNew(groupUri, "Gear"));
        CoreConnection.await(() -> lists.size() == 1);
        String listUri = lists.get(0).uri;

        // The intent GroupUtils.openGroupListComments builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupListsCommentActivity.class);
        intent.putExtra("groupUri", groupUri);
        intent.putExtra("listUri", listUri);
        GroupListsCommentActivity activity = Robolectric.buildActivity(GroupListsCommentActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.message_input_text)).setText("Who brings the stove?");
        // Sending is asynchronous, so the comment is awaited in the store rather than expected at
        // once.
        activity.findViewById(R.id.send_button).performClick();

        // Queried after sending; the await below still covers a comment that has already arrived,
        // since the size would then be one at the first poll.
        ObservableList<GroupListCommentEntity> comments = groups.queryGroupListComments(listUri);
        CoreConnection.await(() -> comments.size() == 1);
        assertEquals("Who brings the stove?", comments.get(0).message);
        View shown = activity.findViewById(R.id.list_comment_list);
        // Each poll lays the comment list out again, so rows added since the last poll are
        // measured before their texts are read.
        CoreConnection.await(() -> GroupScreens.shownTexts(shown).contains("Who brings the stove?"));
        assertTrue(GroupScreens.shownTexts(shown).contains("Who brings the stove?"));
    }
}
