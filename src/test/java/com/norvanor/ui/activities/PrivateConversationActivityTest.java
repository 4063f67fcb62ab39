/*
 * Opens PrivateConversationActivity on a private chat started through the data model, sends either
 * typed text or a picked picture with a caption, and then searches the message list's views until
 * the text appears, plus, for the picture, a visible picture view with a set width. Both tests
 * first fix the media player's reported info and reset the input panel's cached height. They then
 * connect the core and wait until the conversation exists before building the screen. The two
 * helpers walk the view tree depth first and stop at the first match.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.ui.EmoticonInputPanel;
import com.norvanor.util.TriState;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The private chat screen, opened as the chat list opens it, sends what is typed and lists it. */
@RunWith(RobolectricTestRunner.class)
public class PrivateConversationActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void typedTextIsSentWithTheSendButtonAndShownInTheMessageList() throws Exception {
        // ShadowMediaPlayer needs media info for each source it sees; this provider answers every
        // source with a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The input panel keeps the keyboard height it last saw in a static; a fresh process has none.
        ReflectionHelpers.setStaticField(EmoticonInputPanel.class, "cachedPanelHeight", 0);
        CoreConnection.connect();
        String conversationUri = "bbmpim://conversation/private-1";
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.startChat(conversationUri,
                new JSONObject().put("pin", "2A0B1C3D")).requestPrivate());
        // The screen needs the conversation already in the model, so the test waits for exists to
        // become YES before building it.
        CoreConnection.await(() -> Alaskaki.getDataModel().getConversation(conversationUri).getExists() == TriState.YES);

        // The intent ChatListFragment's private chat row builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateConversationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conversation_uri", conversationUri);
        PrivateConversationActivity activity = Robolectric.buildActivity(PrivateConversationActivity.class, intent).setup().get();
        TextView input = (TextView) activity.findViewById(R.id.message_input_text);
        input.setText("Meet at noon");
        activity.findViewById(R.id.send_button).performClick();

        View list = activity.findViewById(R.id.list_messages);
        // Sent messages reach the list only after the core handles them, so the list is polled; by
        // then the input must be cleared back to the empty string.
        CoreConnection.await(() -> holdsText(list, "Meet at noon"));
        assertTrue(holdsText(list, "Meet at noon"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aPickedPictureIsSentWithItsCaptionAndShownInTheMessageList() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ReflectionHelpers.setStaticField(EmoticonInputPanel.class, "cachedPanelHeight", 0);
        CoreConnection.connect();
        String conversationUri = "bbmpim://conversation/private-2";
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.startChat(conversationUri,
                new JSONObject().put("pin", "2A0B1C3E")).requestPrivate());
        CoreConnection.await(() -> Alaskaki.getDataModel().getConversation(conversationUri).getExists() == TriState.YES);
        // GroupScreens.picture supplies a real file whose path is handed to the screen below.
        File picture = GroupScreens.picture("beach.png");

        // The picture picker's pick comes back as the upload list; one picture waits as the attachment for its caption.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateConversationActivity.class);
        intent.putExtra("conversation_uri", conversationUri);
        // The extra is a String array of file paths, here holding one entry.
        intent.putExtra("image_path_upload_list", new String[]{picture.getPath()});
        PrivateConversationActivity activity = Robolectric.buildActivity(PrivateConversationActivity.class, intent).setup().get();
        ((TextView) activity.findViewById(R.id.message_input_text)).setText("Beach day");
        activity.findViewById(R.id.send_button).performClick();

        View list = activity.findViewById(R.id.list_messages);
        // Caption and loaded picture can show up at different times, so both are polled together.
        CoreConnection.await(() -> holdsText(list, "Beach day") && shownPicture(list) != null);
        assertTrue(holdsText(list, "Beach day"));
        assertEquals(View.VISIBLE, shownPicture(list).getVisibility());
    }

    /** The message list's picture view that shows a loaded picture, if any. */
    private static View shownPicture(View view) {
        // A positive layout width rules out MATCH_PARENT (-1) and WRAP_CONTENT (-2), so only a
        // picture view that has been given a pixel width counts.
        if (view.getId() == R.id.message_picture && view.getVisibility() == View.VISIBLE && view.getLayoutParams().width > 0) {
            return view;
        }
        // The instanceof check sits in the loop condition, so a leaf view runs no rounds and falls
        // to null; the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownPicture(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static boolean holdsText(View view, String text) {
        // The whole text must be equal, so a view showing "Meet at noon!" would not match "Meet at
        // noon".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Package-private and static so that other tests in this package can search a view tree
        // for a text; it returns at the first child that holds it.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (holdsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
