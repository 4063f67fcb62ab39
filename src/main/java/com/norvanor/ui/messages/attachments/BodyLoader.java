package com.norvanor.ui.messages.attachments;

import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.RichContent;
import com.norvanor.d.text.ConversationText;
import com.norvanor.messages.viewholders.AssetLargeMessageHolder;
import com.norvanor.models.AssetLargeMessage;
import com.norvanor.ui.messages.ChatCallbacks;
import com.norvanor.ui.messages.LargeMessageLoader;
import com.norvanor.util.MediaPaths;
import com.norvanor.util.TriState;

/**
 * loads the body text of an asset large message into the view holder
 */
public class BodyLoader {
    /**
     * holds the data source to fetch content from
     */
    BbmdsModel dataSource;

    /**
     * holds a reference to the view holder to operate on
     */
    public AssetLargeMessageHolder viewHolder;
    /**
     * Receives tick and update notifications, and is told when a loaded body starts to show.
     */
    public ChatCallbacks callback;

    /**
     * the running task that loads the asset body
     */
    LargeMessageLoader currentTask;

    /**
     * All three references are kept as given and used by the callbacks built around this loader.
     */
    public BodyLoader(AssetLargeMessageHolder viewHolder, BbmdsModel dataSource, ChatCallbacks callback) {
        this.dataSource = dataSource;
        this.viewHolder = viewHolder;
        this.callback = callback;
    }

    /**
     * fetch the asset large message from the rich content
     * @param contextId is the id of the rich content to load
     * @return the asset message model
     */
    public final AssetLargeMessage getMessageModel(String contextId) {
        // Looks up the rich content by id and returns a new model, filled from its asset large
        // message, on every call.
        RichContent content = dataSource.getTextMessageContext(contextId);
        AssetLargeMessage message = new AssetLargeMessage();
        message.updateFrom(content.assetLargeMessage);
        return message;
    }

    /**
     * fetch the conversation from the local database
     *
     * @param msgURI the message uri
     * @return the conversation object
     */
    public final ChatConversation findMessage(String msgURI) {
        // The conversation is fetched by the id that ConversationText.conversationUri derives from
        // the message URI.
        String conversationId = ConversationText.conversationUri(msgURI);
        return dataSource.getConversation(conversationId);
    }

    /**
     * try to load the text body into the view holder
     *
     * @param message the conversation with the latest status
     * @param asset the status of the asset
     * @param callback the callback to invoke with the loaded body
     * @return true if the load was started
     */
    public final boolean tryLoadBody(ChatConversation message, AssetLargeMessage asset, LargeMessageLoader.LoadCallback callback) {
        // only load the body once the asset is available
        if (message.exists == TriState.YES && asset.status == AssetLargeMessage.AssetLargeMessageStatus.Available) {
            // asset.path is made absolute against the holder's context before loading.
            String path = MediaPaths.toAbsolutePath(asset.path, viewHolder.getActivity());

            // The new task replaces currentTask, so cancelLoad only reaches the task started last.
            currentTask = new LargeMessageLoader(path, viewHolder.getActivity(), callback);
            currentTask.autoStart = true;
            currentTask.execute();
            return true;
        }

        return false;
    }

    /**
     * cancel the running load task, if any
     */
    public final void cancelLoad() {
        // Nulling the task after cancelling makes repeated calls a no-op.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
    }
}
