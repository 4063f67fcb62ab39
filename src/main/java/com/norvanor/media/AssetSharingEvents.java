/*
 * Builds analytics events for asset sharing in chats. The chat type is turned into a short label,
 * which is put with the action into a property map, along with the file type when one is given.
 * The map is attached as custom properties to a BBMEvent named "BBM::ASSET_SHARING".
 */
package com.norvanor.media;

import android.text.TextUtils;

import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.chat2.ChatType;

import java.util.HashMap;
import java.util.Map;

public final class AssetSharingEvents {
    public static String chatTypeName(ChatType chatType) {
        // Any chat type other than the three checked, including null, falls through to
        // "UNSUPPORTED".
        String chatTypeName = "UNSUPPORTED";
        if (chatType == ChatType.ONE_TO_ONE) {
            chatTypeName = "CHAT";
        } else if (chatType == ChatType.MULTI_PERSON_CHAT) {
            chatTypeName = "MPC";
        } else if (chatType == ChatType.GROUP_CHAT) {
            chatTypeName = "GROUP_CHAT";
        }
        return chatTypeName;
    }

    public static BBMEvent assetSharingEvent(ChatType chatType, String fileType, String action) {
        Map<String, Object> params = buildParams(chatTypeName(chatType), action);
        // The "file_type" key is added only for a non-null, non-empty fileType; an empty string
        // leaves just "chat_type" and "action".
        if (!TextUtils.isEmpty(fileType)) {
            params.put("file_type", fileType);
        }
        BBMEvent.Builder builder = new BBMEvent.Builder();
        builder.eventName = "BBM::ASSET_SHARING";
        builder.customProperties = params;
        return builder.build();
    }

    public static Map<String, Object> buildParams(String chatType, String action) {
        // A new map per call lets callers add keys without affecting other events.
        Map<String, Object> params = new HashMap();
        params.put("chat_type", chatType);
        params.put("action", action);
        return params;
    }
}
