package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableList;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupService;
import com.norvanor.ui.SendEditText;
import com.norvanor.ui.adapters.GroupMessageAdapter;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.ui.views.BbmBubbleListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A group's conversation, opened the way the group chat list opens it: the typed text is sent to
 * the core and comes back as the conversation's message bubble.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupConversationActivityTest {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void sendsTheTypedMessageAndShowsIt() throws Exception {
        ObservableList<Chat> conversations = Alaskaki.getUiModels().queryGroupConversations();
        Alaskaki.getUiModels().sendRequest(GroupService.Requests.groupCreateNew(true, "g1", "Hikers"));
        await(() -> conversations.size() == 1);
        Chat chat = conversations.get(0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupConversationActivity.class);
        intent.putExtra("groupConversationUri", chat.uri);
        intent.putExtra("groupUri", chat.groupUri);
        GroupConversationActivity activity = Robolectric.buildActivity(GroupConversationActivity.class, intent).setup().get();
        BbmBubbleListView list = activity.findViewById(R.id.list_messages);

        EditText input = find(activity.getWindow().getDecorView(), SendEditText.class);
        input.setText("Meet at the trailhead");
        activity.sendCurrentMessage();
        GroupMessageAdapter adapter = (GroupMessageAdapter) list.getAdapter();
        await(() -> adapter.getItemCount() == 1 && !adapter.isValidPosition(0).groupChat.text.isEmpty());

        assertEquals("", input.getText().toString());
        DecoratedGroupChat shown = adapter.isValidPosition(0);
        assertEquals("Meet at the trailhead", shown.groupChat.text);
    }
}
