/*
 * Renders a chat message that carries attached context (a shared photo, an avatar, a now-playing
 * track, a display name, a personal message, a location notice or a card of action buttons) inside
 * a bubble whose context area is a BBMTextWithContextView. createContentView builds that view
 * once. bindContent looks up the message's RichContent in the shared BbmdsModel and, switching on
 * its type, shows or hides the photo, user name, marker and cover views and builds the label text.
 * recycle returns those views to a baseline before the holder is reused. Action buttons send
 * replies to userId through the same model when tapped, and bindContent dereferences contextView,
 * so createContentView has to have run first.
 */
package com.norvanor.messages.viewholders;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.FeedMessage;
import com.norvanor.chat.Message;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.UserProfile;
import com.norvanor.chat.ApiClient;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMTextWithContextView;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.ui.activities.BrowserActivity;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.ui.messages.MessageViewHelper;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageUtil;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for one context-message row; every field is set once in the constructor except
 * contextView, which createContentView assigns.
 */
public final class ContextMessageViewHolder extends MessageViewHolder {
    private BBMTextWithContextView contextView;
    /**
     * Id of the user whose avatar the Avatar context shows when showAvatar is false.
     */
    private String avatarId;
    private BbmdsModel messageStore;
    /**
     * Recipient id for every reply the action buttons send.
     */
    private String userId;
    /**
     * Used for the destroyed check, Glide loading and opening links; getActivity() is used for
     * resources.
     */
    private Activity activity;

    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup parent) {
        // One context view per holder; every later bind and recycle works on this same instance.
        contextView = new BBMTextWithContextView(getActivity());
        return contextView;
    }

    public ContextMessageViewHolder(final Activity activity, final BbmdsModel messageStore, final boolean outgoing, final String avatarId, final String userId) {
        super(activity, outgoing);
        this.avatarId = avatarId;
        this.messageStore = messageStore;
        this.userId = userId;
        this.activity = activity;
    }

    /**
     * Fills the bubble and context area for one message. It sets the main text, padding and photo
     * corners, and stops early when there is no label view. It then picks the label text and the
     * visible parts by RichContent type. Finally it applies the label text and the margin.
     */
    @Override
    public final void bindContent(final DecoratedMessage decorated) throws ObservableException {
        final Message message = decorated.message;

        // Only messages whose sharing is YES are bound; any other state logs a warning and leaves
        // the views as they were.
        if (message.sharing != TriState.YES) {
            // Shouldn't ever get here. Nonexistent messages have their own item type.
            Logger.warn("Shouldn't ever get here. Nonexistent messages have their own item type.");
            return;
        }

        // Fetched before any view work; every branch below reads its type, content or buttons from
        // this result.
        final RichContent richContent = messageStore.getTextMessageContext(message.textMessageContextId);
        // boldPart is the heading and textPart the full label built from it; both lengths feed
        // setBoldRange at the end.
        String boldPart     = "";
        String textPart;

        // The message's own text goes in the bubble for every type; only the Unspecified case
        // replaces it later.
        bubble.setText(message.message);
        // Dimensions come back as floats and the int cast truncates them to whole pixels, so 7.8
        // becomes 7.
        final int messageBlockMarkerPaddingLeft = (int) getActivity().getResources().getDimension(R.dimen.new_text_with_context_message_block_marker_padding_left);
        final int messageBlockMarkerPaddingRight = (int) getActivity().getResources().getDimension(R.dimen.new_text_with_context_message_block_marker_padding_right);
        contextView.getMessageBlockMarker().setPadding(messageBlockMarkerPaddingLeft, 0, messageBlockMarkerPaddingRight, 0);
        if (getActivity().getResources().getBoolean(R.bool.is_right_to_left)) {
            contextView.getMessageContextPhoto().setCorners(9);
        } else {
            contextView.getMessageContextPhoto().setCorners(6);
        }

        // Without a label view nothing below can be filled, so only the margin is applied and the
        // context area keeps its current visibility.
        if (contextView.getMessageContextLabel() == null) {
            contextView.setMargin(showAvatar);
            return;
        }
        // Made visible on each bind because the Unspecified case hides it and holders are reused.
        contextView.setVisibility(View.VISIBLE);

        final RichContent.ContentType contentType           = richContent.type;
        final TextView               messageContextLabel    = contextView.getMessageContextLabel();

        // Only Quote renders the label in italics; every other type resets the style to normal so
        // a reused view loses an earlier italic.
        if (contentType == RichContent.ContentType.Quote) {
            messageContextLabel.setTypeface(null, Typeface.ITALIC);
        } else {
            messageContextLabel.setTypeface(null, Typeface.NORMAL);
        }

        final Resources res = contextView.getResources();

        switch (richContent.type) {
            case SharedPhoto:
                contextView.getUserName().setVisibility(View.GONE);
                contextView.getMessageContextPhoto().setVisibility(View.VISIBLE);

                // Here richContent.content is the id of the feed update whose picture is shown.
                final FeedMessage feedMessage = messageStore.getRecentUpdate(richContent.content);
                // A placeholder icon and the plain heading are used when the update is missing,
                // not known to exist, or has no path.
                if (feedMessage == null || feedMessage.exists != TriState.YES || TextUtils.isEmpty(feedMessage.path)) {
                    contextView.getMessageContextPhoto().setContent(R.drawable.ic_attach_picture);
                    boldPart = res.getString(R.string.new_message_with_context_shared_photo);
                    textPart = boldPart;
                } else {
                    contextView.getMessageContextPhoto().setContent(new DrawableHolder(getActivity().getResources(), feedMessage.path));
                    // With a caption, the heading switches to the colon variant and the caption is
                    // appended through the attachment_text format; without one, the label is the
                    // heading alone.
                    if (!TextUtils.isEmpty(feedMessage.text)) {
                        boldPart = res.getString(R.string.new_message_with_context_shared_photo_with_colon);
                        textPart = res.getString(R.string.new_message_with_context_attachment_text, boldPart, feedMessage.text);
                    } else {
                        boldPart = res.getString(R.string.new_message_with_context_shared_photo);
                        textPart = boldPart;
                    }
                }
                break;

            case Avatar:

                final UserProfile selectedAvatarOwner;
                // When showAvatar is true the local user's profile is shown, otherwise the profile
                // of the user with avatarId.
                if (showAvatar) {
                    selectedAvatarOwner = messageStore.getSelfUser();
                } else {
                    selectedAvatarOwner = messageStore.getUser(avatarId);
                }

                contextView.getMessageContextPhoto().setContent(selectedAvatarOwner);
                contextView.getMessageContextPhoto().setLimitedLengthAnimation(false);
                contextView.getMessageContextPhoto().setVisibility(View.VISIBLE);
                contextView.getUserName().setVisibility(View.GONE);
                boldPart = getActivity().getString(R.string.new_message_with_context_avatar);
                textPart = boldPart;
                break;

            case NowPlayingMessage:
                // Only this type sets end ellipsizing, and recycle clears it again; together with
                // the three-line limit set below, a long track title is cut with an ellipsis.
                contextView.getMessageContextLabel().setEllipsize(TextUtils.TruncateAt.END);
                contextView.getUserName().setVisibility(View.GONE);
                // The track text itself comes from richContent.content.
                contextView.getMessageContextPhoto().setContent(R.drawable.filetype_music);
                contextView.getMessageContextPhoto().setVisibility(View.VISIBLE);
                boldPart = res.getString(R.string.new_message_with_context_now_playing);
                textPart = res.getString(R.string.new_message_with_context_attachment_text, boldPart, richContent.content);
                break;

            case DisplayName:
                contextView.getUserName().setVisibility(View.GONE);
                contextView.getMessageContextPhoto().setVisibility(View.GONE);
                boldPart = res.getString(R.string.new_message_with_context_display_name_with_colon);
                textPart = res.getString(R.string.new_message_with_context_attachment_text, boldPart, richContent.content);
                break;

            case PersonalMessage:
                contextView.getUserName().setVisibility(View.GONE);
                contextView.getMessageContextPhoto().setVisibility(View.GONE);
                boldPart = res.getString(R.string.new_message_with_context_personal_message);
                textPart = res.getString(R.string.new_message_with_context_attachment_text, boldPart, richContent.content);
                break;
            // Both location cases hide the photo but leave the user name visibility as it was, and
            // use one fixed string as the whole label.
            case RealtimeLocation:
                contextView.getMessageContextPhoto().setVisibility(View.GONE);
                boldPart = getActivity().getString(R.string.briroto_sent);
                textPart = boldPart;
                break;
            case RealtimeLocationRequest:
                contextView.getMessageContextPhoto().setVisibility(View.GONE);
                boldPart = getActivity().getString(R.string.briroto_request_sent);
                textPart = boldPart;
                break;
            // Card layout: the marker and background are removed, the message body is hidden and
            // the photo container is shown. The label holds the description instead of a bold
            // heading. textPart stays empty, and the label is not overwritten later because
            // Buttons counts as isUnsupported.
            case Buttons:
                contextView.getMessageContextPhoto().setVisibility(View.GONE);
                contextView.getMessageBlockMarker().setVisibility(View.GONE);
                bubble.mMessagePhotoContainer.setVisibility(View.VISIBLE);
                bubble.messageBody.setVisibility(View.GONE);
                contextView.getChatBubbleMainLayout().setBackgroundColor(Color.TRANSPARENT);
                textPart = "";
                // optString returns an empty string for a missing key, so a card without imageUrl
                // hides the cover.
                final String pictureUrl = richContent.buttons.optString("imageUrl");
                if (!StringUtils.isNullOrEmpty(pictureUrl)) {
                    contextView.getMessageCoverView().setVisibility(View.VISIBLE);
                    // When loading fails, the cover view is hidden instead of leaving blank space.
                    final GlideDrawableImageViewTarget imageWrapperTarget = new GlideDrawableImageViewTarget(contextView.getMessageCoverView()) {
                        @Override
                        public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                            getView().setVisibility(View.GONE);
                        }
                    };
                    // A destroyed activity ends bindContent here, so Glide.with never receives it.
                    // Title, description, buttons and margin are then left unset for this bind.
                    if (ImageUtil.isActivityDestroyed(activity)) {
                        return;
                    }

                    // FIT_XY stretches the image to the cover bounds, ignoring its aspect ratio.
                    contextView.getMessageCoverView().setScaleType(ImageView.ScaleType.FIT_XY);

                    Glide.with(activity).load(pictureUrl).dontAnimate().into(imageWrapperTarget);
                } else {
                    contextView.getMessageCoverView().setVisibility(View.GONE);
                }

                final String title = richContent.buttons.optString("title");
                final LinkifyTextView userName = contextView.getUserName();
                userName.setVisibility(View.VISIBLE);
                userName.setText(title);
                // Title and description sizes follow the message scale factor; recycle resets them
                // to 14sp and 12sp.
                MessageViewHelper.setTextSizeScaled(userName, decorated.scaleFactor.get());

                final String desc = richContent.buttons.optString("desc");
                final LinkifyTextView descView = contextView.getMessageContextLabel();
                descView.setText(desc);
                MessageViewHelper.setTextSizeScaled(descView, decorated.scaleFactor.get());

                // Every button and separator is hidden first, so a reused view shows only the
                // slots the current actions enable; separators must have at least as many entries
                // as actionButtons.
                final int buttonCount = contextView.actionButtons.size();
                for (int i = 0; i < buttonCount; i++) {
                    contextView.actionButtons.get(i).setVisibility(View.GONE);
                    contextView.separators.get(i).setVisibility(View.GONE);
                }

                final JSONArray actions = richContent.buttons.optJSONArray("actions");
                if (actions != null) {
                    // Stops at the smaller of the action count and the button count: five actions
                    // with three buttons fill indices 0 to 2 and ignore the rest.
                    for (int i = 0; i < actions.length() && i <= contextView.getActionButtons().size() - 1; i++) {
                        try {
                            // getJSONObject throws when an entry is not an object; the catch below
                            // logs the index and the loop moves on.
                            final JSONObject jsonObject = actions.getJSONObject(i);
                            final String type = jsonObject.optString("type");
                            // An action without a type leaves its button and separator hidden.
                            if (TextUtils.isEmpty(type)) {
                                continue;
                            }

                            switch(type) {
                                // The message and text actions work alike and differ only in the
                                // key that holds the reply object; a missing object leaves the
                                // slot hidden.
                                case "message":
                                    final JSONObject messageObject = jsonObject.optJSONObject("message");
                                    if (messageObject == null) {
                                        break;
                                    }
                                    contextView.getSeparator(i).setVisibility(View.VISIBLE);
                                    setupReplyButton(messageObject, i);
                                    MessageViewHelper.setButtonTextSizeScaled(contextView.getActionButton(i), decorated.scaleFactor.get());
                                    break;
                                case "text":
                                    final JSONObject textObject = jsonObject.optJSONObject("text");
                                    if (textObject == null) {
                                        break;
                                    }
                                    contextView.getSeparator(i).setVisibility(View.VISIBLE);
                                    setupReplyButton(textObject, i);
                                    MessageViewHelper.setButtonTextSizeScaled(contextView.getActionButton(i), decorated.scaleFactor.get());
                                    break;
                                case "link":
                                    final JSONObject linkObject = jsonObject.optJSONObject("link");
                                    if (linkObject == null) {
                                        break;
                                    }
                                    // The button shows label; the click handler reads url, text
                                    // and label from the captured linkObject at click time.
                                    final String linkText = linkObject.optString("label");
                                    final Button linkActionButton = contextView.getActionButton(i);
                                    linkActionButton.setVisibility(View.VISIBLE);
                                    contextView.getSeparator(i).setVisibility(View.VISIBLE);
                                    linkActionButton.setText(linkText);
                                    linkActionButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            final String url = linkObject.optString("url");
                                            final String label = linkObject.optString("text");
                                            final String fallbackText = linkObject.optString("label");

                                            // After the url opens, a plain text message goes to
                                            // userId containing text, or label when text is empty;
                                            // for example, label "Open" with empty text sends
                                            // "Open".
                                            BrowserActivity.openLink(url, activity, "Chat Button text holder");

                                            final String myMessage = label.isEmpty() ? fallbackText : label;
                                            messageStore.sendRequest(
                                                    DefaultModel.textMessage(myMessage, ImmutableList.of(userId))
                                                            .priority(ApiClient.Requests.TextMessage.Priority.None)
                                            );
                                        }
                                    });
                                    MessageViewHelper.setButtonTextSizeScaled(contextView.getActionButton(i), decorated.scaleFactor.get());
                                    break;
                                case "postback":
                                    // A postback action without its object leaves the slot hidden.
                                    if (jsonObject.optJSONObject("postback") == null) {
                                        break;
                                    }
                                    final String postbackLabelText = jsonObject.optJSONObject("postback").optString("label");
                                    final Button postback = contextView.getActionButton(i);
                                    postback.setVisibility(View.VISIBLE);
                                    contextView.getSeparator(i).setVisibility(View.VISIBLE);
                                    postback.setText(postbackLabelText);
                                    postback.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(final View view) {
                                            final JSONObject postbackObject = jsonObject.optJSONObject("postback");
                                            final String label = postbackObject.optString("label");
                                            // Despite its name, fallbackText is preferred: the
                                            // reply is text when non-empty, else label, so label
                                            // "Yes" with text "confirm" sends "confirm".
                                            final String fallbackText = postbackObject.optString("text");

                                            final String myMessage = fallbackText.isEmpty() ? label : fallbackText;
                                            // Unlike the link and reply buttons, this sends a
                                            // context message of type ActionReply rather than a
                                            // plain text message.
                                            messageStore.sendRequest(
                                                    DefaultModel.textMessageWithContext(myMessage, userId, ApiClient.Requests.TextMessageWithContext.Type.ActionReply)
                                                            .actionReply(jsonObject) // the whole action object is sent as context
                                                            .priority(ApiClient.Requests.TextMessageWithContext.Priority.None)
                                            );
                                        }
                                    });
                                    MessageViewHelper.setButtonTextSizeScaled(contextView.getActionButton(i), decorated.scaleFactor.get());
                                    break;
                                default:
                                    // Unknown types are logged, and their slot stays hidden.
                                    Logger.info("Not a valid type in actions " + type);
                            }
                        } catch (JSONException e) {
                            Logger.error(e, "Error when getting action JSON object in position " + i);
                        }
                    }
                }


                break;

            // Unspecified hides the context area and swaps the bubble text for the
            // unsupported-message string, then falls through to default, which logs and empties
            // both parts; Quote also lands in default.
            case Unspecified: // fall through
                contextView.setVisibility(View.GONE);
                bubble.setText(R.string.conversation_unsupported_message_legacytext);
            default:
                Logger.info("NewTextContextPhoto Unhandled context type: " + richContent.type);
                boldPart = "";
                textPart = "";
        }

        // True for Quote and Buttons; those types keep whatever label text the view already holds,
        // which for Buttons is the description.
        final boolean isUnsupported =
                richContent.type == RichContent.ContentType.Quote
                        || richContent.type == RichContent.ContentType.Buttons;

        if (!isUnsupported) {
            // All other types, including those that reach default with empty parts, get up to
            // three lines with the bold range set; for Avatar both lengths are equal because
            // textPart is boldPart.
            contextView.getMessageContextLabel().setMaxLines(3);
            contextView.getMessageContextLabel().setBoldRange(true, boldPart.length(), textPart.length());
            contextView.getMessageContextLabel().setText(textPart);
        }

        // The margin depends on showAvatar and is applied on every path that reaches the end.
        contextView.setMargin(showAvatar);
    }

    /**
     * Shows the button at buttonIndex with label as its caption. A click sends text to userId, or
     * label when text is empty, so an object with only label "Yes" sends "Yes". replyText is fixed
     * at bind time, and the caller makes the matching separator visible.
     */
    private void setupReplyButton(final JSONObject message, final int buttonIndex) {
        final String text = message.optString("label");
        final String messageText = message.optString("text");

        final Button button = contextView.getActionButton(buttonIndex);
        final String replyText = TextUtils.isEmpty(messageText) ? text : messageText;
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Logger.debug("clicked on reply string button", ContextMessageViewHolder.class);
                messageStore.sendRequest(
                        DefaultModel.textMessage(replyText, ImmutableList.of(userId))
                                .priority(ApiClient.Requests.TextMessage.Priority.None)
                );
            }
        });
    }

    @Override
    public final boolean usesFixedBubbleWidth() {
        return true;
    }

    /**
     * Undoes what bindContent may change so the next bind starts from a baseline: unlimited lines,
     * no ellipsis, photo and name shown, bold range cleared, quote background, 14sp and 12sp text
     * sizes, and every action button hidden.
     */
    @Override
    public final void recycle() {
        contextView.getMessageContextLabel().setMaxLines(Integer.MAX_VALUE);
        contextView.getMessageContextLabel().setEllipsize(null);
        contextView.getUserName().setVisibility(View.VISIBLE);
        contextView.getMessageContextPhoto().setVisibility(View.VISIBLE);
        contextView.getMessageContextPhoto().recycle();
        contextView.getMessageContextLabel().setBoldRange(false, 0, 0);
        contextView.getMessageContextLabel().setText("");
        if (bubble.mMessagePhotoContainer != null) {
            bubble.mMessagePhotoContainer.setVisibility(View.VISIBLE);
        }
        bubble.messageBody.setVisibility(View.VISIBLE);
        contextView.getMessageBlockMarker().setVisibility(View.VISIBLE);
        contextView.getChatBubbleMainLayout().setBackgroundResource(R.drawable.new_chat_bubble_quote_background);
        contextView.getUserName().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contextView.getMessageContextLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        for (int i = 0; i < contextView.getActionButtons().size(); i++) {
            contextView.getActionButton(i).setVisibility(View.GONE);
        }
    }

    /**
     * Only the bubble container is reported as this holder's top-level view.
     */
    @Override
    public final List<View> getViews() {
        return Collections.singletonList(bubble.container);
    }
}
