/*
 * Checks which status icon MessageViewHelper.setMessageIcon picks for a message parsed from core
 * JSON, and reads the choice back from the ImageView's tag. Each case builds a Message with
 * message(), passes it through iconTag() and compares the tag string. The outgoing cases cover
 * each delivery status plus a partial read; the incoming cases cover unread and read.
 */
package com.norvanor.ui.messages;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import com.norvanor.chat.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Delivery states and read receipts on a message: the data model's message (from the core's JSON)
 * sets the status icon that the message views show.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageViewHelperTest {
    /**
     * Fills a Message the way the data model does, from the core's JSON through fromJson. A
     * malformed string throws from the JSONObject constructor and fails the test.
     */
    private static Message message(String json) throws Exception {
        Message message = new Message();
        message.fromJson(new JSONObject(json));
        return message;
    }

    /**
     * The test expects setMessageIcon to leave the chosen icon's name as the view's tag, so the
     * assertions compare that tag rather than the drawable.
     */
    private static Object iconTag(boolean sentByMe, Message message) {
        ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
        MessageViewHelper.setMessageIcon(sentByMe, message, icon);
        return icon.getTag();
    }

    @Test
    public void outgoingMessageShowsSendingDeliveredReadAndFailed() throws Exception {
        // sentByMe is false in every case here, so the expected icons follow only from each
        // message's incoming, status and statusIsPartial fields.
        assertEquals("message_icon_sending", iconTag(false, message("{\"id\":\"1\",\"incoming\":false,\"status\":\"Sending\"}")));
        assertEquals("message_icon_delivered", iconTag(false, message("{\"id\":\"2\",\"incoming\":false,\"status\":\"Delivered\"}")));
        assertEquals("message_icon_r", iconTag(false, message("{\"id\":\"3\",\"incoming\":false,\"status\":\"Read\"}")));
        // The status is Read, as on the line above; only statusIsPartial true changes the expected
        // icon to the partial variant.
        assertEquals("message_icon_r_partial", iconTag(false, message("{\"id\":\"4\",\"incoming\":false,\"status\":\"Read\",\"statusIsPartial\":true}")));
        assertEquals("message_icon_fail", iconTag(false, message("{\"id\":\"5\",\"incoming\":false,\"status\":\"Failed\"}")));
    }

    @Test
    public void incomingMessageShowsUnreadUntilRead() throws Exception {
        // An incoming message with status Delivered is still expected to show as unread.
        assertEquals("message_icon_unread", iconTag(false, message("{\"id\":\"6\",\"incoming\":true,\"status\":\"Delivered\"}")));
        assertEquals("message_icon_read", iconTag(false, message("{\"id\":\"7\",\"incoming\":true,\"status\":\"Read\"}")));
    }
}
