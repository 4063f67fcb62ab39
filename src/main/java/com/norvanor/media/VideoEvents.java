/*
 * Builds video download and play analytics events. The chat type is mapped to a label and
 * formatted into the event name, with a parameter map whose "event_action" is "click". The name,
 * the map and a true flag are passed to PlentyEventHandler.createEvent.
 */
package com.norvanor.media;

import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.chat2.ChatType;
import com.norvanor.util.media.PlentyEventHandler;

import java.util.HashMap;
import java.util.Map;

public final class VideoEvents {
    /**
     * Uses the same mapping as AssetSharingEvents.chatTypeName, so null or unlisted types give
     * "UNSUPPORTED".
     */
    private static String chatTypeLabel(ChatType chatType) {
        String chatTypeLabel = "UNSUPPORTED";
        if (chatType == ChatType.ONE_TO_ONE) {
            chatTypeLabel = "CHAT";
        } else if (chatType == ChatType.MULTI_PERSON_CHAT) {
            chatTypeLabel = "MPC";
        } else if (chatType == ChatType.GROUP_CHAT) {
            chatTypeLabel = "GROUP_CHAT";
        }
        return chatTypeLabel;
    }

    public static BBMEvent videoDownloadEvent(ChatType chatType) {
        // For example, GROUP_CHAT produces the event name "BBM::GROUP_CHAT::VIDEO::DOWNLOAD".
        return PlentyEventHandler.createEvent(String.format("BBM::%s::VIDEO::DOWNLOAD", new Object[]{chatTypeLabel(chatType)}), eventParams("click"), true);
    }

    public static BBMEvent videoPlayEvent(ChatType chatType) {
        return PlentyEventHandler.createEvent(String.format("BBM::%s::VIDEO::PLAY", new Object[]{chatTypeLabel(chatType)}), eventParams("click"), true);
    }

    private static Map<String, Object> eventParams(String event_action) {
        // A fresh map is built on every call, so events never share one parameter map.
        Map<String, Object> params = new HashMap();
        params.put("event_action", event_action);
        return params;
    }
}
