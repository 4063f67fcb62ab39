/*
 * Shares one picture into a new group, then opens its comments screen with the intent that
 * GroupUtils.openGroupPictureComments builds when called from a plain launcher activity. A comment
 * is typed and sent by an Enter key-up on the input field, and the test waits until the text shows
 * in the laid-out comment list.
 */
package com.norvanor.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.util.GroupUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A group picture's comments, opened as GroupUtils opens them: a comment typed there shows in the picture's comments. */
@RunWith(RobolectricTestRunner.class)
public class GroupPictureCommentsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void aTypedCommentShowsUnderThePicture() throws Exception {
        // Any media source now reports a duration of 1000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<GroupPictureEntity> pictures = groups.queryGroupPictures(groupUri);
        groups.sendRequest(GroupService.Requests.groupPictureShare(groupUri, GroupScreens.picture("peak.png").getPath()));
        CoreConnection.await(() -> pictures.size() == 1);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records this start without launching anything; the recorded intent is what
        // builds the screen below.
        GroupUtils.openGroupPictureComments(from, groupUri, pictures.get(0).uri);
        Intent intent = shadowOf(from).getNextStartedActivity();
        GroupPictureCommentsActivity activity =
                Robolectric.buildActivity(GroupPictureCommentsActivity.class, intent).setup().get();

        EditText input = (EditText) activity.findViewById(R.id.message_input_text);
        input.setText("Great view");
        // Only the key-up is dispatched, so the comment is sent through this key event and not
        // through a send button.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        // Each poll lays the comment list out again before reading its texts.
        CoreConnection.await(() -> GroupScreens.shownTexts(activity.findViewById(R.id.pic_comment_list)).contains("Great view"));
    }
}
