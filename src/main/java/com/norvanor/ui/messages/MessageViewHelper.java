/*
 * Maps a chat message's direction, type, recall state and delivery status to the icons, text
 * colors, text and sizes used in message rows and bubbles. getMessageIcon picks a MessageIcon
 * constant, and several setters put that constant's drawable and tag string on an ImageView. The
 * scaled text and image setters multiply by one static factor that setSizeScale stores; until it
 * is set the factor is 0, so every scaled size comes out as zero. Thumbnail and bubble sizes are
 * computed from an image's bounds, with width and height swapped for EXIF rotations of 90 or 270.
 * The list-row drawable choosers read file transfers, call events, settings and key exchanges
 * through Alaskaki.getDataModel() and Passphrases.
 */
package com.norvanor.ui.messages;

import static com.norvanor.ui.messages.MessageViewHelper.MessageIcon.*;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.group.GroupMessage.MessageState;
import com.norvanor.log.Logger;
import com.norvanor.chat.AuthSession;
import com.norvanor.chat.CallInfo;
import com.norvanor.chat.CallInfo.CallState;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.EphemeralMetaData;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.Message;
import com.norvanor.chat.Message.MessageStatus;
import com.norvanor.chat.Message.MessageType;
import com.norvanor.chat.Message.RecallStatus;
import com.norvanor.chat.RichContent;
import com.norvanor.d.text.ConversationText;
import com.norvanor.ui.activities.ChatBubbleStyleProvider.BubbleStyle;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageUtil;

public final class MessageViewHelper {

    /**
     * Shared multiplier read by setTextSizeScaled, setButtonTextSizeScaled, setImageHeightScaled
     * and setImageWidthScaled; it stays 0 until setSizeScale is called.
     */
    private static int sizeScale;

    /**
     * The first matching branch wins, and READ is the fallback for any status no branch handles.
     * Incoming messages count as recalled only when recallStatus is exactly Recalled; outgoing
     * ones count as recalled for any value other than Unspecified. For example, an outgoing
     * Delivered message with sentByMe false and statusIsPartial true gives
     * MESSAGE_ICON_DELIVERED_PARTIAL.
     */
    public static MessageIcon getMessageIcon(boolean sentByMe, Message message) {
        MessageStatus status = message.status;
        boolean isIncoming = message.incoming;
        MessageIcon messageIcon = MESSAGE_ICON_READ;
        if (isIncoming) {
            if (message.recallStatus == RecallStatus.Recalled) {
                messageIcon = MESSAGE_ICON_RETRACTED;
            } else if (MessageType.Broadcast == message.type) {
                if (status == MessageStatus.Read) {
                    messageIcon = MESSAGE_ICON_BROADCAST_READ;
                } else {
                    messageIcon = MESSAGE_ICON_BROADCAST_UNREAD;
                }
            } else if (MessageType.Ping == message.type) {
                messageIcon = MESSAGE_ICON_PING;
            } else if (status == MessageStatus.Read) {
                messageIcon = MESSAGE_ICON_READ;
            } else {
                messageIcon = MESSAGE_ICON_UNREAD;
            }
        } else if (message.recallStatus != RecallStatus.Unspecified) {
            messageIcon = MESSAGE_ICON_RETRACTED;
        } else if (MessageType.Broadcast == message.type) {
            if (status == MessageStatus.Read) {
                messageIcon = MESSAGE_ICON_BROADCAST_READ;
            } else {
                messageIcon = MESSAGE_ICON_BROADCAST_UNREAD;
            }
        } else if (status == MessageStatus.Pending) {
            messageIcon = MESSAGE_ICON_PENDING;
        } else if (status == MessageStatus.Sending) {
            messageIcon = MESSAGE_ICON_SENDING;
        } else if (status == MessageStatus.Sent) {
            messageIcon = MESSAGE_ICON_SENT;
        } else if (status == MessageStatus.Read) {
            // With sentByMe true, Read and Delivered both fall back to the plain READ icon, so the
            // receipt icons appear only when sentByMe is false.
            if (sentByMe) {
                messageIcon = MESSAGE_ICON_READ;
            } else if (message.statusIsPartial) {
                messageIcon = MESSAGE_ICON_R_PARTIAL;
            } else {
                messageIcon = MESSAGE_ICON_R;
            }
        } else if (status == MessageStatus.Delivered) {
            if (sentByMe) {
                messageIcon = MESSAGE_ICON_READ;
            } else if (message.statusIsPartial) {
                messageIcon = MESSAGE_ICON_DELIVERED_PARTIAL;
            } else {
                messageIcon = MESSAGE_ICON_DELIVERED;
            }
        } else if (status == MessageStatus.Failed) {
            messageIcon = MESSAGE_ICON_FAIL;
        }
        return messageIcon;
    }

    /**
     * Applies the icon chosen by getMessageIcon and stores the constant's tagName as the view tag,
     * so the tag always matches the drawable. It then logs the message id, the constant name and
     * the class.
     */
    public static void setMessageIcon(boolean sentByMe, Message message, ImageView iconView) {
        MessageIcon statusIcon = getMessageIcon(sentByMe, message);
        iconView.setImageResource(statusIcon.iconRes);
        iconView.setTag(statusIcon.tagName);
        Logger.info("Update view for message: " + message.id + ", status icon: " + statusIcon.toString()
                + String.valueOf(MessageViewHelper.class));
    }

    /**
     * Variant for ephemeral messages in which the read state comes from ephemeralMetaData rather
     * than from message.status. ephemeralMetaData is dereferenced for incoming messages and in the
     * last two branches, so it must be non-null whenever those are reached. Example: an outgoing
     * message whose status is Read passes every status test, then shows R if
     * ephemeralMetaData.read is true and DELIVERED otherwise.
     */
    public static void setStatusIcon(EphemeralMetaData ephemeralMetaData, Message message, ImageView iconView) {
        MessageIcon statusIcon;
        if (message.recallStatus != RecallStatus.Unspecified) {
            // Passing sentByMe true gives RETRACTED for outgoing messages. For an incoming message
            // whose recall status is not Recalled, getMessageIcon falls through to its broadcast,
            // ping or read/unread icons instead.
            statusIcon = getMessageIcon(true, message);
        } else if (message.incoming) {
            if (ephemeralMetaData.read) {
                statusIcon = MESSAGE_ICON_READ;
            } else {
                statusIcon = MESSAGE_ICON_UNREAD;
            }
        } else if (message.status == MessageStatus.Pending) {
            statusIcon = MESSAGE_ICON_PENDING;
        } else if (message.status == MessageStatus.Sending) {
            statusIcon = MESSAGE_ICON_SENDING;
        } else if (message.status == MessageStatus.Sent) {
            statusIcon = MESSAGE_ICON_SENT;
        } else if (message.status == MessageStatus.Delivered) {
            statusIcon = MESSAGE_ICON_DELIVERED;
        } else if (message.status == MessageStatus.Failed) {
            statusIcon = MESSAGE_ICON_FAIL;
        } else if (ephemeralMetaData.read) {
            statusIcon = MESSAGE_ICON_R;
        } else {
            statusIcon = MESSAGE_ICON_DELIVERED;
        }
        iconView.setImageResource(statusIcon.iconRes);
        iconView.setTag(statusIcon.tagName);
    }

    /**
     * Group messages show only two icons here: RETRACTED when the state is Recalled, and the READ
     * icon for every other state.
     */
    public static void setRecalledStatusIcon(com.norvanor.group.GroupMessage message, ImageView iconView) {
        MessageIcon statusIcon;
        if (message.state == MessageState.Recalled) {
            statusIcon = MESSAGE_ICON_RETRACTED;
        } else {
            statusIcon = MESSAGE_ICON_READ;
        }
        iconView.setImageResource(statusIcon.iconRes);
        iconView.setTag(statusIcon.tagName);
    }

    public static void setRecalledStatusIcon(Message message, ImageView iconView) {
        // Only the exact Recalled status counts here, so other non-Unspecified recall states show
        // the READ icon.
        MessageIcon statusIcon = message.recallStatus == RecallStatus.Recalled ? MESSAGE_ICON_RETRACTED : MESSAGE_ICON_READ;
        iconView.setImageResource(statusIcon.iconRes);
        iconView.setTag(statusIcon.tagName);
    }

    /**
     * Sets the drawable and tag, then sizes the view's height through setImageHeightScaled. For
     * example, a scale of 2 and an iconSize of 10 give round(1.35 * 20) = 27 px.
     */
    public static void setIconWithSize(ImageView iconView, float iconSize, MessageIcon icon) {
        iconView.setImageResource(icon.iconRes);
        iconView.setTag(icon.tagName);
        setImageHeightScaled(iconView, iconSize);
    }

    /**
     * The color is chosen first: broadcasts use the highlight color; messages with a recall status
     * use the plain text color when that status is Failed and the highlight color otherwise; all
     * other messages use the text color. The text is then a fixed string for pings, the raw text
     * for broadcasts, ConversationText's wording for recall states, and the raw text for
     * everything else.
     */
    public static void setMessageTextStyle(Message message, TextView textView, BubbleStyle bubbleStyle,
                                           float textSize) {
        Resources resources = textView.getResources();
        String messageText;
        if (MessageType.Broadcast == message.type) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), bubbleStyle.highlightColor));
        } else if (RecallStatus.Unspecified != message.recallStatus) {
            textView.setTextColor(resources.getColor(
                    message.recallStatus == RecallStatus.Failed ? bubbleStyle.textColor : bubbleStyle.highlightColor));
        } else {
            textView.setTextColor(resources.getColor(bubbleStyle.textColor));
        }
        // The size is applied in pixels as sizeScale * textSize, so it depends on setSizeScale
        // having been called.
        setTextSizeScaled(textView, textSize);
        // The link color is the highlight color in every case, whatever color the text got above.
        textView.setLinkTextColor(ContextCompat.getColor(textView.getContext(), bubbleStyle.highlightColor));
        if (MessageType.Ping == message.type) {
            messageText = resources.getString(R.string.conversation_ping);
        } else if (MessageType.Broadcast == message.type) {
            messageText = message.message;
            textView.setText(StringUtils.formatForDisplay(messageText));
        } else if (RecallStatus.Unspecified != message.recallStatus) {
            messageText = ConversationText.getMessageText(textView.getContext(),
                    Alaskaki.getDataModel(), message);
        } else {
            messageText = message.message;
        }
        // Every branch ends here, so the chosen text always passes through
        // StringUtils.formatForDisplay before it is shown.
        textView.setText(StringUtils.formatForDisplay(messageText));
    }

    /**
     * Convenience overload that passes the bubble style's normal text color as the default color.
     */
    public static void setMessageText(com.norvanor.group.GroupMessage message, TextView textView, BubbleStyle bubbleStyle) {
        setMessageTextWithColor(message, textView, bubbleStyle, ContextCompat.getColor(textView.getContext(), bubbleStyle.textColor));
    }

    /**
     * A Recalled group message returns early with a fixed string in the highlight color and
     * ignores textColor. An upgrade-prompt text is replaced by its display wording and drawn in
     * alertTextColor, which overrides the color passed in.
     */
    public static void setMessageTextWithColor(com.norvanor.group.GroupMessage message, TextView textView, BubbleStyle bubbleStyle, int textColor) {
        int color = textColor;
        Resources resources = textView.getResources();
        String messageText;
        if (MessageState.Recalled == message.state) {
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), bubbleStyle.highlightColor));
            textView.setText(resources.getText(R.string.conversation_message_recalled));
            return;
        }
        messageText = message.text;
        if (GroupUtils.isUpgradePrompt(messageText)) {
            messageText = GroupUtils.getUpgradePromptText(messageText, textView.getResources());
            color = ContextCompat.getColor(textView.getContext(), bubbleStyle.alertTextColor);
        }
        textView.setTextColor(color);
        textView.setText(StringUtils.formatForDisplay(messageText));
    }

    /**
     * Sets the scaled size before the text and color, which setMessageText then applies.
     */
    public static void setMessageTextSized(com.norvanor.group.GroupMessage message, TextView textView, BubbleStyle bubbleStyle, float textSize) {
        setTextSizeScaled(textView, textSize);
        setMessageText(message, textView, bubbleStyle);
    }

    /**
     * inJustDecodeBounds makes decodeFile fill in only outWidth and outHeight without allocating a
     * bitmap. If the file cannot be decoded, BitmapFactory reports -1 for both. In that case
     * getThumbnailSize gets -1 and -1, and since -3 >= -4 it picks the wide shape.
     */
    public static Point getThumbnailSizeForFile(Context context, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int rotation = ImageUtil.getExifRotation(filePath);
        // Swapping for 90 and 270 makes the shape test use the displayed orientation. For example,
        // a stored 4000x3000 image with a rotation of 90 is treated as 3000 wide by 4000 high.
        if (rotation == 90 || rotation == 270) {
            imageHeight = options.outWidth;
            imageWidth = options.outHeight;
        }
        return getThumbnailSize(context, imageWidth, imageHeight);
    }

    /**
     * Integer cross-multiplication compares the ratio against 4:3 without division. Images at
     * least 4:3 wide get the long edge as width, images at most 3:4 get it as height, and anything
     * in between stays a short-edge square. Example: 1600x1200 gives 4800 >= 4800, so it is wide;
     * 1000x1000 matches neither test and stays square.
     */
    public static Point getThumbnailSize(Context context, int imageWidth, int imageHeight) {
        int shortEdge = context.getResources().getDimensionPixelSize(R.dimen.picture_transfer_image_dimension_size_short);
        int longEdge = context.getResources().getDimensionPixelSize(R.dimen.picture_transfer_image_dimension_size_long);
        Point size = new Point(shortEdge, shortEdge);
        if (imageWidth * 3 >= imageHeight * 4) {
            size.x = longEdge;
        } else if (imageWidth * 4 <= imageHeight * 3) {
            size.y = longEdge;
        }
        return size;
    }

    /**
     * Same bounds-only decode and rotation swap as getThumbnailSizeForFile, but it feeds
     * getBubbleSize instead.
     */
    public static Point getBubbleSizeForFile(Context context, String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int rotation = ImageUtil.getExifRotation(filePath);
        if (rotation == 90 || rotation == 270) {
            imageHeight = options.outWidth;
            imageWidth = options.outHeight;
        }
        return getBubbleSize(context, imageWidth, imageHeight);
    }

    /**
     * Width is always the default size; only landscape images get a shorter height, and the ratio
     * is capped at 1.78. Example with default 300: 2000x1000 (ratio 2) gives 300x168 because
     * 300/1.78 = 168.5 truncates to 168; 1200x1000 (ratio 1.2) gives 300x250. Portrait and square
     * images stay 300x300, as do -1x-1 decode failures (ratio 1). A zero height with a positive
     * width gives an infinite ratio, which takes the capped branch.
     */
    public static Point getBubbleSize(Context context, int imageWidth, int imageHeight) {
        float aspectRatio = ((float) imageWidth) / ((float) imageHeight);
        int defaultSize = context.getResources().getDimensionPixelSize(R.dimen.new_conversation_chat_bubble_image_holder_width);
        Point size = new Point(defaultSize, defaultSize);
        if (aspectRatio > 1.78f) {
            size.set(defaultSize, (int) (((float) defaultSize) / 1.78f));
        } else if (aspectRatio > 1.0f) {
            size.set(defaultSize, (int) (((float) defaultSize) / aspectRatio));
        }
        return size;
    }

    public static void setTextSizeScaled(TextView textView, float textSize) {
        // COMPLEX_UNIT_PX means the product is used directly as pixels. For example, a scale of 3
        // and a size of 14 give 42 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) sizeScale) * textSize);
    }

    public static void setButtonTextSizeScaled(Button buttonView, float textSize) {
        // Same pixel calculation as setTextSizeScaled, applied to a Button.
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((float) sizeScale) * textSize);
    }

    /**
     * A null view is ignored, but the view's layout params must already exist because they are
     * written directly. The height carries an extra 1.35 factor. For example, a scale of 2 and a
     * size of 16 give round(43.2) = 43 px.
     */
    public static void setImageHeightScaled(ImageView imageView, float imageSize) {
        if (imageView != null) {
            float scale = ((float) sizeScale) * imageSize;
            imageView.getLayoutParams().height = Math.round(1.35f * scale);
        }
    }

    /**
     * Width uses the plain scaled size, without the 1.35 factor that heights get.
     */
    public static void setImageWidthScaled(ImageView imageView, float imageSize) {
        if (imageView != null) {
            imageView.getLayoutParams().width = Math.round(((float) sizeScale) * imageSize);
        }
    }

    /**
     * Stores the multiplier used by every later scaled-size call. Because it is an int, only
     * whole-number factors can be represented.
     */
    public static void setSizeScale(int sizeScale) {
        MessageViewHelper.sizeScale = sizeScale;
    }

    /**
     * The listener captures messageId and, on each click, passes the clicked view's context and
     * that id to Passphrases.openMessageStatus.
     */
    public static void setClickAction(final String messageId, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Passphrases.openMessageStatus(view.getContext(), messageId);
            }
        });
    }

    /**
     * Priority order: non-empty draftText, then any recall status other than Unspecified, then
     * CallEvent (the available icon), then broadcast read state, then delivery status. Any status
     * not handled falls back to the available icon. conversation is dereferenced only for Read and
     * Delivered, so it must be non-null for those statuses.
     */
    public static Drawable getMessageDrawable(Resources resources, Message message, String draftText, ChatConversation conversation) {
        int iconId = R.drawable.ic_item_message_read;
        if (!TextUtils.isEmpty(draftText)) {
            iconId = R.drawable.ic_item_message_draft;
        } else if (message.recallStatus != RecallStatus.Unspecified) {
            iconId = R.drawable.msg_retract;
        } else if (MessageType.CallEvent != message.type) {
            if (message.type == MessageType.Broadcast) {
                if (message.status == MessageStatus.Read) {
                    iconId = R.drawable.ic_item_message_broadcast_read;
                } else {
                    iconId = R.drawable.ic_item_message_broadcast_unread;
                }
            } else if (message.status == MessageStatus.Sending) {
                // While a picture or file is sending, the row shows the kind of attachment instead
                // of the sending icon. An empty fileTransferId skips the data-model lookup and
                // shows the available icon.
                if (message.type == MessageType.PictureTransfer || message.type == MessageType.FileTransfer) {
                    if (TextUtils.isEmpty(message.fileTransferId)) {
                        iconId = R.drawable.ic_item_message_available;
                    } else if (FileTransferUtil.isVoiceNote(
                            Alaskaki.getDataModel().getFileTransfer(message.fileTransferId))) {
                        iconId = R.drawable.ic_item_voicenote;
                    } else {
                        iconId = R.drawable.ic_item_message_file;
                    }
                } else {
                    iconId = R.drawable.ic_item_message_sending;
                }
            } else if (message.status == MessageStatus.Sent) {
                iconId = R.drawable.ic_item_message_sent;
            } else if (message.status == MessageStatus.Read) {
                // The read and delivered receipt icons are replaced by the plain read icon only
                // when the conversation hides status and the global show-status setting is off.
                if (conversation.hideStatus && !Alaskaki.getDataModel().showStatusInAllChats()) {
                    iconId = R.drawable.ic_item_message_read;
                } else if (message.statusIsPartial) {
                    iconId = R.drawable.ic_item_message_r_partial;
                } else {
                    iconId = R.drawable.ic_item_message_r;
                }
            } else if (message.status == MessageStatus.Delivered) {
                if (conversation.hideStatus && !Alaskaki.getDataModel().showStatusInAllChats()) {
                    iconId = R.drawable.ic_item_message_read;
                } else if (message.statusIsPartial) {
                    iconId = R.drawable.ic_item_message_delivered_partial;
                } else {
                    iconId = R.drawable.ic_item_message_delivered;
                }
            } else if (message.status == MessageStatus.Failed) {
                iconId = R.drawable.ic_item_message_fail;
            } else if (message.status == MessageStatus.Pending) {
                iconId = R.drawable.ic_item_message_clock;
            } else {
                iconId = R.drawable.ic_item_message_available;
            }
        } else {
            iconId = R.drawable.ic_item_message_available;
        }
        return resources.getDrawable(iconId);
    }

    /**
     * Outgoing rows always get the draft drawable, whatever the message holds. Incoming rows are
     * checked in this order: recalled or Shred, ping, call event, file or picture, then read or
     * unread, split by whether the message is a broadcast.
     */
    public static Drawable getMessageBackground(Resources resources, Message message, boolean incoming) {
        int iconId;
        if (!incoming) {
            iconId = R.drawable.ic_item_message_draft;
        } else if (message.recallStatus == RecallStatus.Recalled || message.type == MessageType.Shred) {
            iconId = R.drawable.msg_retract;
        } else if (message.type == MessageType.Ping) {
            iconId = R.drawable.ic_item_message_ping;
        } else if (message.type == MessageType.CallEvent) {
            iconId = R.drawable.ic_item_message_available;
        } else if (message.type == MessageType.PictureTransfer || message.type == MessageType.FileTransfer) {
            // The transfer is looked up by message.fileTransferId with no empty-id check here, and
            // the result goes straight to FileTransferUtil.isVoiceNote.
            if (FileTransferUtil.isVoiceNote(Alaskaki.getDataModel().getFileTransfer(message.fileTransferId))) {
                iconId = R.drawable.ic_item_voicenote;
            } else {
                iconId = R.drawable.ic_item_message_file;
            }
        } else if (message.status == MessageStatus.Read) {
            if (message.type == MessageType.Broadcast) {
                iconId = R.drawable.ic_item_message_broadcast_read;
            } else {
                iconId = R.drawable.ic_item_message_read;
            }
        } else if (message.type == MessageType.Broadcast) {
            iconId = R.drawable.ic_item_message_broadcast_unread;
        } else {
            iconId = R.drawable.ic_item_message_unread;
        }
        return resources.getDrawable(iconId);
    }

    /**
     * A draft overrides the message entirely. Otherwise the icon starts as the empty drawable, and
     * any type the switch does not match, or a sub-case that is not matched, keeps it.
     */
    public static int getMessageIconResource(Message message, RichContent richContent, boolean draft) {
        int iconId;
        String mediaType;
        if (draft) {
            iconId = R.drawable.ic_message_draft;
        } else {
            iconId = R.drawable.ic_item_empty;
            switch (message.type) {
                case Text:
                    // message.ephemeral is dereferenced for every Text message. The timed icon
                    // appears only when both its string form and its length are non-empty.
                    if (!(TextUtils.isEmpty(message.ephemeral.toString()) || message.ephemeral.length() <= 0)) {
                        iconId = R.drawable.ic_message_timed_message;
                    }
                    break;
                case Ping:
                    iconId = R.drawable.ic_item_message_ping;
                    break;
                case Broadcast:
                    iconId = R.drawable.ic_message_broadcast;
                    break;
                case FileTransfer:
                    // The transfer's mimeType is read without a null check, so the lookup must
                    // return a transfer. Either vCard MIME type shows the contact icon, ahead of
                    // the voice-note and plain-file icons.
                    FileTransfer fileTransfer = Alaskaki.getDataModel().getFileTransfer(message.fileTransferId);
                    mediaType = fileTransfer.mimeType;
                    boolean isContact = "text/x-vcard".equals(mediaType) || "text/vcard".equals(mediaType);
                    if (isContact) {
                        iconId = R.drawable.ic_message_contact;
                        break;
                    } else if (FileTransferUtil.isVoiceNote(fileTransfer)) {
                        iconId = R.drawable.ic_message_voicenote;
                        break;
                    } else {
                        iconId = R.drawable.ic_message_file;
                        break;
                    }
                case PictureTransfer:
                    iconId = R.drawable.ic_message_picture;
                    break;
                case TextWithContext:
                    // richContent is read only for TextWithContext messages. Only video and the
                    // two realtime-location types change the icon.
                    switch (richContent.type) {
                        case Video:
                            iconId = R.drawable.ic_message_video;
                            break;
                        case RealtimeLocationRequest:
                        case RealtimeLocation:
                            iconId = R.drawable.ic_message_briroto;
                            break;
                        default:
                            break;
                    }
                    break;
                case Location:
                    iconId = R.drawable.ic_message_location;
                    break;
                case CallEvent:
                    // The call event must exist in the data model because its state is read
                    // directly. Ended and Disconnected calls are split by direction; Declined,
                    // Missed and Cancelled have their own icons; any other state keeps the empty
                    // icon.
                    CallInfo callInfo = Alaskaki.getDataModel().getCallEvent(message.callEventId);
                    if (callInfo.state == CallState.Ended || callInfo.state == CallState.Disconnected) {
                        if (callInfo.incoming) {
                            iconId = R.drawable.ic_message_call_received;
                            break;
                        } else {
                            iconId = R.drawable.ic_message_call_outgoing;
                            break;
                        }
                    } else if (callInfo.state == CallState.Declined) {
                        iconId = R.drawable.ic_message_call_declined;
                        break;
                    } else if (callInfo.state == CallState.Missed || callInfo.state == CallState.Cancelled) {
                        iconId = R.drawable.ic_message_call_missed;
                        break;
                    }
                    break;
                case Sticker:
                    iconId = R.drawable.ic_message_sticker;
                    break;
            }
        }
        return iconId;
    }

    /**
     * A key exchange that exists (YES) and is reported as failed overrides everything with the
     * fail icon. For any outgoing status not listed, the caller's statusDrawable is returned
     * unchanged, so that argument acts as the fallback.
     */
    public static Drawable getStatusDrawable(Resources resources, Message message, Drawable statusDrawable) {
        AuthSession keyExchange = Passphrases.getKeyExchange(message.userKeyExchangeId);
        if (keyExchange.getExists() == TriState.YES && Passphrases.isKeyExchangeFailed(keyExchange)) {
            statusDrawable = resources.getDrawable(R.drawable.ic_item_message_fail);
        } else if (message.incoming) {
            // Incoming messages that have been read show the empty drawable, so only unread
            // incoming messages show a marker.
            if (message.status == MessageStatus.Read) {
                statusDrawable = resources.getDrawable(R.drawable.ic_item_empty);
            } else {
                statusDrawable = resources.getDrawable(R.drawable.ic_item_message_unread);
            }
        } else if (message.status == MessageStatus.Pending) {
            statusDrawable = resources.getDrawable(R.drawable.ic_item_message_clock);
        } else if (message.status == MessageStatus.Sending) {
            statusDrawable = resources.getDrawable(R.drawable.ic_item_message_sending);
        } else if (message.status == MessageStatus.Sent) {
            statusDrawable = resources.getDrawable(R.drawable.ic_item_message_sent);
        } else if (message.status == MessageStatus.Read) {
            statusDrawable = resources.getDrawable(R.drawable.status_read);
        } else if (message.status == MessageStatus.Delivered) {
            statusDrawable = resources.getDrawable(R.drawable.status_delivered);
        } else if (message.status == MessageStatus.Failed) {
            statusDrawable = resources.getDrawable(R.drawable.ic_item_message_fail);
        }
        return statusDrawable;
    }

    /**
     * In right-to-left layouts the drawable goes in the right slot, otherwise in the left. The
     * other three slots are set to null, which clears any drawables set there earlier.
     */
    public static void setStatusDrawable(Resources resources, TextView textView, Drawable statusDrawable) {
        if (UiUtils.isRtlConfiguration(resources.getConfiguration())) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, statusDrawable, null);
        } else {
            textView.setCompoundDrawablesWithIntrinsicBounds(statusDrawable, null, null, null);
        }
    }

    /**
     * Each constant carries a view tag string, the row icon that the setters in this class apply,
     * and a second status drawable. Several constants reuse the same drawable for both.
     */
    public enum MessageIcon {
        MESSAGE_ICON_UNREAD("message_icon_unread", R.drawable.ic_item_message_unread, R.drawable.ic_delivered),
        MESSAGE_ICON_READ("message_icon_read", R.drawable.ic_item_message_read, R.drawable.ic_read),
        MESSAGE_ICON_PENDING("message_icon_pending", R.drawable.ic_item_message_clock, R.drawable.ic_sending),
        MESSAGE_ICON_SENT("message_icon_sent", R.drawable.ic_item_message_sent, R.drawable.ic_sent),
        MESSAGE_ICON_SENDING("message_icon_sending", R.drawable.ic_item_message_sending, R.drawable.ic_sending),
        MESSAGE_ICON_DELIVERED("message_icon_delivered", R.drawable.ic_item_message_delivered, R.drawable.ic_delivered),
        MESSAGE_ICON_FAIL("message_icon_fail", R.drawable.ic_item_message_fail, R.drawable.ic_failed),
        MESSAGE_ICON_R("message_icon_r", R.drawable.ic_item_message_r, R.drawable.ic_read),
        MESSAGE_ICON_PING("message_icon_ping", R.drawable.ic_item_message_ping, R.drawable.ic_item_message_ping),
        MESSAGE_ICON_BROADCAST_READ("message_icon_broadcast_read", R.drawable.ic_item_message_broadcast_read, R.drawable.ic_item_message_broadcast_read),
        MESSAGE_ICON_BROADCAST_UNREAD("message_icon_broadcast_unread", R.drawable.ic_item_message_broadcast_unread, R.drawable.ic_item_message_broadcast_unread),
        MESSAGE_ICON_R_PARTIAL("message_icon_r_partial", R.drawable.ic_item_message_r_partial, R.drawable.ic_item_message_r_partial),
        MESSAGE_ICON_DELIVERED_PARTIAL("message_icon_delivered_partial", R.drawable.ic_item_message_delivered_partial, R.drawable.ic_item_message_delivered_partial),
        MESSAGE_ICON_RETRACTED("message_icon_retracted", R.drawable.msg_retract, R.drawable.msg_retract);
        
        public final int statusIconRes;
        /**
         * Package-private string that the setters store as the ImageView tag next to iconRes.
         */
        final String tagName;
        public final int iconRes;

        /**
         * Argument order is the tag string, the row image, then the status image; swapping the two
         * int arguments would not be caught by the compiler.
         */
        private MessageIcon(String tagName, int imageResource, int statusIcon) {
            this.tagName = tagName;
            this.iconRes = imageResource;
            this.statusIconRes = statusIcon;
        }
    }
}
