/*
 * Binds a text message that carries attached context into a chat bubble. The context can be a
 * shared photo, avatar, now-playing track, display name, location, personal message or quote, and
 * it is shown as a context photo and label next to the message body. createView must run before
 * bind: it inflates the layout, keeps the body, label and photo views, and styles both texts
 * through the bubble. bind looks up the message's rich content in the data model and switches on
 * its type to choose the photo, its visibility and the label string. recycle clears both texts,
 * the photo and the stored message id.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.FeedMessage;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.log.Logger;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.Passphrases;
import com.norvanor.util.TriState;

import java.util.Collections;
import java.util.List;

public final class TextContextHolder implements ItemBinder, BubbleViews {
    private final boolean outgoing;
    private final Context context;
    /**
     * Contact whose profile supplies the photo for Avatar context on incoming messages; outgoing
     * messages use the self user instead.
     */
    private final String contactId;

    private View rootView;
    private ChatBubbleHolder bubble;
    private LinkifyTextView messageBody;
    private LinkifyTextView contextLabel;
    private AvatarView contextPhoto;
    /**
     * Id of the bound message. The click listener reads it to open that message's status, and
     * recycle clears it.
     */
    private String messageText;

    @Override
    public final void bind(Object item, int position) throws ObservableException {
        DecoratedMessage decoratedMessage = (DecoratedMessage) item;
        Message message = decoratedMessage.message;
        // Stored before the sharing check, so the click target is updated even when the rest of
        // binding is skipped.
        messageText = message.getId();
        // Only messages whose sharing state is YES are bound; otherwise the views keep their
        // earlier content.
        if (message.sharing != TriState.YES) {
            Logger.debug("Shouldn't ever get here. Nonexistent messages have their own item type.");
        } else {
            float scale = decoratedMessage.scaleFactor.get();

            bubble.bindMessage(decoratedMessage);
            BbmdsModel model = Alaskaki.getDataModel();
            RichContent richContent = model.getTextMessageContext(message.textMessageContextId);

            MessageViewHelper.setMessageTextStyle(message, messageBody, decoratedMessage.colors, scale);
            // The label and photo are updated only when the layout supplied a label view.
            if (contextLabel != null) {
                // Starts empty, so a type that no case handles leaves the label blank.
                String context = "";
                switch (richContent.type) {
                    case SharedPhoto:
                        contextPhoto.setVisibility(View.VISIBLE);
                        // The shared photo is looked up as a recent update keyed by the rich
                        // content's content. If it is missing, not known to exist or has no path,
                        // a generic attach icon and the plain shared-photo label are shown
                        // instead.
                        FeedMessage photoMessage = model.getRecentUpdate(richContent.content);
                        if (photoMessage == null || photoMessage.exists != TriState.YES
                                || TextUtils.isEmpty(photoMessage.path)) {
                            contextPhoto.setContent(R.drawable.ic_attach_picture);
                            context = Alaskaki.getInstance().getResources().getString(R.string.message_with_context_sharedphoto);
                            break;
                        }
                        contextPhoto.setContent(
                                new DrawableHolder(this.context.getResources(), photoMessage.path)
                        );
                        // With a caption, the label fills a two-argument format string with the
                        // shared-photo string and the caption. Without one, it is the shared-photo
                        // string alone.
                        if (!TextUtils.isEmpty(photoMessage.text)) {
                            context = Alaskaki.getInstance()
                                    .getResources()
                                    .getString(R.string.message_with_context_attachment_text, Alaskaki.getInstance()
                                                    .getResources()
                                                    .getString(R.string.message_with_context_sharedphoto),
                                            photoMessage.text);
                        } else {
                            context = Alaskaki.getInstance()
                                    .getResources().getString(R.string.message_with_context_sharedphoto);
                        }
                        break;
                    case Avatar:
                        // Outgoing messages show the user's own profile; incoming ones show the
                        // profile for contactId.
                        UserProfile profile = outgoing ? model.getSelfUser() : model.getUser(contactId);
                        contextPhoto.setContent(profile);
                        contextPhoto.setLimitedLengthAnimation(false);
                        contextPhoto.setVisibility(View.VISIBLE);
                        context = this.context.getString(R.string.message_with_context_avatar);
                        break;
                    case NowPlayingMessage:
                        contextPhoto.setContent(R.drawable.filetype_music);
                        contextPhoto.setVisibility(View.VISIBLE);
                        // The label and the content are joined with a single space, for example
                        // the now-playing string, then a space, then the track text.
                        context = this.context.getString(R.string.message_with_context_now_playing) + " " + richContent.content;
                        break;
                    case DisplayName:
                        contextPhoto.setVisibility(View.GONE);
                        context = this.context.getString(R.string.message_with_context_display_name) + " " + richContent.content;
                        break;
                    case RealtimeLocation:
                        contextPhoto.setVisibility(View.GONE);
                        context = this.context.getString(R.string.briroto_sent);
                        break;
                    case RealtimeLocationRequest:
                        contextPhoto.setVisibility(View.GONE);
                        context = this.context.getString(R.string.briroto_request_sent);
                        break;
                    case PersonalMessage:
                        contextPhoto.setVisibility(View.GONE);
                        context = this.context.getString(R.string.message_with_context_personal_message) + " " + richContent.content;
                        break;
                    case Quote:
                        contextPhoto.setVisibility(View.GONE);
                        // In a conversation where hasPayload is true, the quote shows only its
                        // text; elsewhere it shows source and text. optString returns an empty
                        // string for a missing key, so a missing field does not throw.
                        context = PrivateChatManager.hasPayload(model.getConversation(ConversationText.conversationUri(message.conversationId)))
                                ? this.context.getString(R.string.quote_message_label, richContent.quote.optString("text"))
                                : this.context.getString(R.string.message_with_context_quote,
                                        richContent.quote.optString("source"), richContent.quote.optString("text"));
                        break;
                    default:
                        // The default case only logs, so the label is set to the empty string.
                        Logger.info("TextWithContextHolder Unhandled context type: " + richContent.type, new Object[0]);
                }
                // Quotes are shown in italics.
                if (richContent.type == RichContent.ContentType.Quote) {
                    // The typeface is set in both branches because a recycled view may have been
                    // italic from an earlier quote.
                    contextLabel.setTypeface(null, Typeface.ITALIC);
                } else {
                    contextLabel.setTypeface(null, Typeface.NORMAL);
                }
                // Label size follows the same scale factor as the message body.
                MessageViewHelper.setTextSizeScaled(contextLabel, scale);
                contextLabel.setText(context);
            }
        }
    }

    public TextContextHolder(Context context, boolean outgoing, String contactId) {
        this.outgoing = outgoing;
        this.context = context;
        this.contactId = contactId;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (outgoing) {
            bubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            bubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }

        // Unlike the plain text holder, the content view itself becomes rootView, so the click
        // listeners attach to it.
        rootView = bubble.inflateContent(inflater, R.layout.chat_bubble_message_with_context, true);
        messageBody = (LinkifyTextView) rootView.findViewById(R.id.message_body);
        messageBody.setPenetrateContextMenuTouchEvent(true);
        contextPhoto = (AvatarView) rootView.findViewById(R.id.message_context_photo);
        contextLabel = (LinkifyTextView) rootView.findViewById(R.id.message_context_label);
        contextLabel.setPenetrateContextMenuTouchEvent(true);
        bubble.styleText(messageBody);
        bubble.styleText(contextLabel);
        bubble.setFullWidth();

        // Same rule as the plain text holder: only when outgoing is false are the long-click menu
        // (Activity contexts only) and the click-to-open-status handlers attached.
        if (!outgoing) {
            if (context instanceof Activity) {
                rootView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public final boolean onLongClick(View v) {
                        if (v == null) {
                            return false;
                        }
                        ((Activity) context).openContextMenu(v);
                        return true;
                    }
                });
            }
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (messageText != null) {
                        Passphrases.openMessageStatus(context, messageText);
                    }
                }
            });
        }

        return bubble.getRootView();
    }

    @Override
    public final void recycle() {
        bubble.clear();
        messageBody.setText(null);
        contextLabel.setText(null);
        // The context photo is recycled along with the texts, so the next bind starts without the
        // previous image.
        contextPhoto.recycle();
        messageText = null;
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(rootView);
    }
}
