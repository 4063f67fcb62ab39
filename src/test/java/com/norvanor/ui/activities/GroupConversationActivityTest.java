package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupStore;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A group conversation opened as the app opens it sends what is written and shows it in its list. */
@RunWith(RobolectricTestRunner.class)
public class GroupConversationActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void writtenMessageIsSentAndShown() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String[] group = GroupScreens.connectAndCreateGroup("Hikers");
        GroupStore groups = Alaskaki.getUiModels();
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupConversationActivity.class);
        intent.putExtra("groupUri", group[0]);
        intent.putExtra("groupConversationUri", group[1]);
        GroupConversationActivity activity = Robolectric.buildActivity(GroupConversationActivity.class, intent).setup().get();
        // The toolbar's header shows the group's name once its monitor re-runs (a second after the core answers).
        CoreConnection.awaitRunningClock(() -> "Hikers".equals(((TextView) activity.findViewById(R.id.actionbar_name)).getText().toString()));

        EditText input = (EditText) activity.findViewById(R.id.message_input_text);
        input.setText("Meet at the trailhead");
        activity.findViewById(R.id.send_button).performClick();
        CoreConnection.await(() -> "1".equals(groups.getGroupConversation(group[1]).lastMessageId));
        assertEquals("", input.getText().toString());

        // The list asks the core for each message it lays out, and shows it when it comes.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_messages);
        CoreConnection.await(() -> shows(list, "Meet at the trailhead"));
        assertTrue(shows(list, "Meet at the trailhead"));
    }

    /** A picture attached to the chat (as the screen keeps it across a restart) is sent: it joins the group's pictures with its thumbnail. */
    @Test
    public void attachedPictureIsSharedToTheGroup() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String[] group = GroupScreens.connectAndCreateGroup("Hikers");
        String picturePath = GroupScreens.picture("summit.png").getPath();
        ObservableList<GroupPictureEntity> pictures = Alaskaki.getUiModels().queryGroupPictures(group[0]);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupConversationActivity.class);
        intent.putExtra("groupUri", group[0]);
        intent.putExtra("groupConversationUri", group[1]);
        Bundle saved = new Bundle();
        saved.putString("pictureBatchPaths", picturePath);
        GroupConversationActivity activity = Robolectric.buildActivity(GroupConversationActivity.class, intent).setup(saved).get();

        activity.findViewById(R.id.send_button).performClick();
        CoreConnection.await(() -> pictures.size() == 1);
        assertEquals(picturePath, pictures.get(0).picturePath);
        assertTrue(new File(pictures.get(0).thumbnailPath).isFile());
    }

    private static boolean shows(RecyclerView list, String text) {
        return GroupScreens.shownTexts(list).contains(text);
    }
}
