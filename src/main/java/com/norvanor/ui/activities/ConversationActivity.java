package com.norvanor.ui.activities;

import android.widget.TextView;

import com.norvanor.adapters.trackers.EventTracker;
import com.norvanor.assetssharing.features.AssetSharingFeatures;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.media.preview.MediaPreviewItem;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.activities.helpers.MediaShareHelper;
import com.norvanor.ui.widget.TechTipView;
import com.norvanor.util.image.MemoryCacheComponent;

/**
 * The conversation screen its callers open with a "conversation_uri" extra; the conversation
 * itself is PrivateConversationActivity's. The fields are the ones ConversationActivityMembersInjector
 * and ConversationActivity_ViewBinding fill in.
 */
public class ConversationActivity extends PrivateConversationActivity {
    BbmdsModel dataStore;
    EventTracker messageTracker;
    SafeValidator featureFlags;
    RemoteConfig locationManager;
    AssetSharingFeatures assetsSharingManager;
    MediaShareHelper attachMenu;
    TextView floatingDateSeparator;
    TechTipView attachmentMenu;
    MemoryCacheComponent activityHelper = new MemoryCacheComponent(this);

    /**
     * The attachment banner's close buttons: the attachment is dropped as its own cancel button
     * drops it.
     */
    static void clearAttachment(ConversationActivity activity) {
        activity.cancelAttachment();
    }

    /**
     * Sends each compressed picture into this conversation, as the conversation sends picked files.
     */
    static void sendPreviewImages(ConversationActivity activity, MediaPreviewItem[] previews) {
        for (MediaPreviewItem preview : previews) {
            activity.conversationManager.sendFile("", preview.compressedPath, com.google.common.collect.Lists.newArrayList(activity.conversationUri));
        }
    }
}
