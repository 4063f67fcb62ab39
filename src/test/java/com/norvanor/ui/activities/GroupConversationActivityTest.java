package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupSettings;
import com.norvanor.group.GroupStore;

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
        CoreConnection.connect();
        GroupStore groups = Alaskaki.getUiModels();
        ObservableList<GroupSettings> all = groups.queryGroups();
        ObservableList<Chat> conversations = groups.queryGroupConversations();
        groups.sendRequest(GroupService.Requests.groupCreateNew(true, "g1", "Hikers"));
        CoreConnection.await(() -> all.size() == 1 && conversations.size() == 1);
        assertEquals(1, conversations.size());

        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GroupConversationActivity.class);
        intent.putExtra("groupUri", all.get(0).uri);
        intent.putExtra("groupConversationUri", conversations.get(0).uri);
        GroupConversationActivity activity = Robolectric.buildActivity(GroupConversationActivity.class, intent).setup().get();

        EditText input = (EditText) activity.findViewById(R.id.message_input_text);
        input.setText("Meet at the trailhead");
        activity.findViewById(R.id.send_button).performClick();
        CoreConnection.await(() -> "1".equals(conversations.get(0).lastMessageId));
        assertEquals("", input.getText().toString());

        // The list asks the core for each message it lays out, and shows it when it comes.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list_messages);
        CoreConnection.await(() -> shows(list, "Meet at the trailhead"));
        assertTrue(shows(list, "Meet at the trailhead"));
    }

    private static boolean shows(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return texts(list).contains(text);
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
