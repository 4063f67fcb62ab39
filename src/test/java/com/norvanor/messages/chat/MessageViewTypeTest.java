/*
 * Checks which view type the message list adapter chooses for a message built from core-style
 * JSON. The viewType helper parses the JSON into a Message, marks it as existing and asks
 * MessageListAdapter.getMessageViewType, passing the app's data model. The tests then compare the
 * chosen ViewType for text, sticker, location, ping and deleted messages.
 */
package com.norvanor.messages.chat;

import static org.junit.Assert.assertEquals;

import com.norvanor.Alaskaki;
import com.norvanor.chat.Message;
import com.norvanor.ui.adapters.MessageListAdapter.ViewType;
import com.norvanor.util.TriState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each kind of message in a conversation's list gets its own view: the type the message list
 * adapter picks for a message of the data model (as the core sends it).
 */
@RunWith(RobolectricTestRunner.class)
public class MessageViewTypeTest {
    /**
     * Builds a fresh Message from the JSON and sets its exists state to TriState.YES before asking
     * the adapter, so the type chosen follows the JSON's type, incoming and deleted fields.
     */
    private static ViewType viewType(String json) throws Exception {
        Message message = new Message();
        message.fromJson(new JSONObject(json));
        message.setExists(TriState.YES);
        return MessageListAdapter.getMessageViewType(Alaskaki.getDataModel(), message, true);
    }

    @Test
    public void textStickerLocationAndPingMessagesEachGetTheirOwnView() throws Exception {
        // The incoming flag picks between the INCOMING and OUTGOING variant of one kind: id 1 with
        // incoming true gives TEXT_INCOMING, and id 2 with false gives TEXT_OUTGOING.
        assertEquals(ViewType.ITEM_VIEW_TYPE_TEXT_INCOMING, viewType("{\"id\":\"1\",\"type\":\"Text\",\"incoming\":true,\"message\":\"hi\"}"));
        assertEquals(ViewType.ITEM_VIEW_TYPE_TEXT_OUTGOING, viewType("{\"id\":\"2\",\"type\":\"Text\",\"incoming\":false,\"message\":\"hello\"}"));
        assertEquals(ViewType.ITEM_VIEW_TYPE_STICKER_INCOMING, viewType("{\"id\":\"3\",\"type\":\"Sticker\",\"incoming\":true}"));
        assertEquals(ViewType.ITEM_VIEW_TYPE_LOCATION_OUTGOING, viewType("{\"id\":\"4\",\"type\":\"Location\",\"incoming\":false}"));
        assertEquals(ViewType.ITEM_VIEW_TYPE_PING_INCOMING, viewType("{\"id\":\"5\",\"type\":\"Ping\",\"incoming\":true}"));
    }

    @Test
    public void deletedMessageIsShownAsDeletedWhateverItsKind() throws Exception {
        // The deleted flag wins over the kind: this incoming sticker would otherwise be a sticker
        // case like id 3, yet it is expected as DATA_DELETED.
        assertEquals(ViewType.ITEM_VIEW_TYPE_DATA_DELETED, viewType("{\"id\":\"6\",\"type\":\"Sticker\",\"incoming\":true,\"deleted\":true}"));
    }
}
