/*
 * Turns chat data-model records into the text the UI shows, and finds or starts conversations. The
 * text covers message bubbles, notifications, contact names and status lines. The text builders
 * read profiles, conversations, transfers and rich content from a BbmdsModel, then pick a
 * localized string by message type, recall state and direction. Names placed in HTML templates are
 * HTML-encoded before Html.fromHtml parses the template. The conversation lookups watch the
 * model's conversation list and complete a SettableFuture once that list is loaded. The create
 * methods chain direct-executor listeners onto those futures and send a start-chat request, either
 * reusing a found conversation URI or minting a random one.
 */
package com.norvanor.d.text;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.Patterns;
import android.support.v4.content.ContextCompat;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.phone.LocalContact;
import com.norvanor.nativeservice.ServiceLayer.BbidCredentials;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Observer;
import com.norvanor.async.OptionalValue;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ContactCategory;
import com.norvanor.chat.ContactEntry;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.EphemeralMetaData;
import com.norvanor.chat.FileTransfer;
import com.norvanor.chat.Message;
import com.norvanor.chat.PictureTransfer;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.ProfileMatcher;
import com.norvanor.chat.RichContent;
import com.norvanor.chat.UserProfile;
import com.norvanor.group.Contact;
import com.norvanor.log.Logger;
import com.norvanor.models.AssetLargeMessage;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.messages.CallEventHolder;
import com.norvanor.ui.messages.EphemeralPictureBubble;
import com.norvanor.util.BbidUserPropertiesFetcher;
import com.norvanor.util.DateFormatUtils;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.FileUtils;
import com.norvanor.util.MediaPaths;
import com.norvanor.util.Passphrases;
import com.norvanor.util.PartnerAppUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;

/**
 * Holds only static methods and no fields; all shared state is reached through the app-wide
 * objects returned by Alaskaki.
 */
public final class ConversationText {

    /**
     * Gets the first alias for the given contact. Any additional aliases are
     * not included.
     */
    public static String firstAliasValue(UserProfile contact) {
        // Reads the pins list: an absent or empty list gives an empty string rather than null, so
        // callers can call equals on the result directly.
        List<String> aliasList = contact.pins;
        if (aliasList != null && aliasList.size() > 0) {
            return aliasList.get(0);
        }
        return "";
    }

    /**
     * True only when the URI is non-empty, differs from the local user's URI, and the model
     * answers TriState.NO for it as a contact; a MAYBE answer while contact data is still loading
     * therefore also yields false.
     */
    public static boolean isNotSelf(String uri) {
        BbmdsModel model = Alaskaki.getDataModel();
        return !TextUtils.isEmpty(uri) && !model.getLocalUri().equals(uri) && model.getContactUri(uri) == TriState.NO;
    }

    /**
     * Find the local contact for this user, using the registration id if
     * available, otherwise resorting to the first alias.
     */
    public static LocalContact findConversationForContact(UserProfile user) {
        if (user == null) {
            return null;
        }

        // A non-zero regId decides the path on its own: a miss in the id search returns null
        // without falling back to the alias search.
        if (user.regId != 0) {
            return findConversationById(user.regId);
        }

        return findConversationByName(firstAliasValue(user));
    }

    /** Find a local contact by matching the first alias to its resolved lookup. */
    public static LocalContact findConversationByName(final String lookupName) {
        // An empty or null name returns null without scanning; otherwise only resolved records are
        // compared, against their first lookup entry and ignoring case, and the first match in
        // list order wins.
        if (!TextUtils.isEmpty(lookupName)) {
            // The records come back untyped and are cast unchecked to a list of LocalContact; the
            // scan sees whatever records are loaded at call time.
            for (LocalContact localContact : (List<LocalContact>) Alaskaki.getPykRecords().get()) {
                if (localContact.isLookupResolved() &&
                        lookupName.equalsIgnoreCase(localContact.lookups.get(0))) {
                    return localContact;
                }
            }
        }
        return null;
    }

    /** Find a local contact by registration id. */
    public static LocalContact findConversationById(long regId) {
        // Zero means no id and returns null at once; otherwise the first record with an equal
        // regId is returned.
        if (regId != 0L) {
            for (LocalContact localContact : (List<LocalContact>) Alaskaki.getPykRecords().get()) {
                if (regId == localContact.regId) {
                    return localContact;
                }
            }
        }
        return null;
    }

    public static boolean hasGroupId(UserProfile user) {
        // A zero groupId is read as the profile having no group.
        return user.groupId != 0L;
    }

    /**
     * Get the best possible display name: if the raw name is the user's first
     * alias, the name of the matching local contact is used when there is one.
     *
     * @param user the user
     * @return the display name
     */
    public static String displayName(UserProfile user) {
        // Start off by assuming we only use the raw name as the default...
        String defaultName = rawName(user);

        // If the raw name matches the first alias of this user, then check for a match in the local
        // address book in order to display their local contact name (if that is set).
        if (defaultName.equals(firstAliasValue(user))) {
            // The lookup runs only when the raw name is exactly, case-sensitively, the first pin.
            // For example, with all three name fields empty and pins ["ab12"], rawName gives
            // "AB12", which is not equal to "ab12", so no local contact is consulted and "AB12" is
            // shown.
            LocalContact localContact = findConversationForContact(user);
            // If we have some form of local name, then use that instead.

            if (localContact != null)
                defaultName = localContact.displayName;
        }

        return defaultName;
    }

    /**
     * Get the best possible description of the name in a contact. Returns
     * the first non-empty of the contact's names, then the upper-cased
     * first alias, then the fallback name.
     *
     * @param user the user
     * @return name
     */
    public static String rawName(UserProfile user) {
        // Falls through nickname, then displayName, then fullName, and takes the first non-empty
        // one. For example, nickname "" with displayName null and fullName "Ann Lee" gives "Ann
        // Lee"; if all three are empty and pins is ["ab12"], the result is "AB12".
        String name = user.nickname;
        if (TextUtils.isEmpty(name)) {
            name = user.displayName;
            if (TextUtils.isEmpty(name)) {
                name = user.fullName;
                if (name == null || name.isEmpty()) {
                    String defaultName = firstAliasValue(user);
                    // Upper-casing uses Locale.US so the result does not change with the device
                    // language; with no pin at all the profile's fallbackName is returned as is.
                    name = (TextUtils.isEmpty(defaultName)) ? user.fallbackName : defaultName.toUpperCase(Locale.US);
                }

            }
        }
        return name;
    }

    /**
     * @param category a contact category
     * @return the translated Contacts category name for the default "Contacts" category, otherwise the category name
     */
    public static String categoryLabel(ContactCategory category) {
        // optLong gives 0 when the global has no "value". Both the id and the literal name must
        // match: with value 5, a category with id "5" and name "Contacts" gets the translated
        // label, while id "5" named "Work" stays "Work".
        long defaultCategoryId = Alaskaki.getDataModel().getGlobal("defaultCategory").data.optLong("value", 0);
        if (String.valueOf(defaultCategoryId).equals(category.id) && "Contacts".equals(category.name)) {
            return Alaskaki.getInstance().getResources().getString(R.string.outer_circle_category_bbm_contacts);
        } else {
            return category.name;
        }
    }

    /** Create a comma-separated string of all the participants in the list. */
    private static String joinParticipantNames(Context context, BbmdsModel bbmds, List<Conversation> participants, ChatBubbleStyleProvider styleProvider) throws ObservableException {
        // Returns an empty string for a null or empty list; otherwise one display name per
        // participant is joined in list order.
        String participantsString = "";
        if (participants != null && !participants.isEmpty()) {
            StringBuilder recipients = new StringBuilder();
            for (int i = 0; i < participants.size(); i++) {
                Conversation conv = participants.get(i);
                UserProfile contactProfile = bbmds.getUser(conv.userUri);
                // Each name is HTML-encoded and, when a style provider is given, wrapped in color
                // markup, so the joined string is meant to be inserted into an HTML template.
                String participant = getContactDisplayStatus(context, styleProvider, contactProfile);
                // A separator is added only before a non-empty name after the first position. For
                // example, names "A", "" and "C" join to "A, C", while an empty first name
                // followed by "B" gives ", B".
                if (i > 0 && !TextUtils.isEmpty(participant)) {
                    recipients.append(", ");
                }

                recipients.append(participant);
            }
            participantsString = recipients.toString();
        }
        return participantsString;
    }

    /** Gets the text of a message, without highlighting. */
    public static String getMessageText(Context context, BbmdsModel bbmds, Message message) throws ObservableException {
        // A null search match makes getPlainMessageText return the message text untouched.
        return getMessageTextWithHighlight(context, bbmds, message, null, 0);
    }

    private static String getMessageTextWithHighlight(Context context, BbmdsModel bbmds, Message message, String searchmatch, int matchstart) throws ObservableException {
        // Recall states take priority over everything else: Pending and Recalled always give fixed
        // strings, and Failed depends on the type. Any other status, including Unspecified,
        // continues below.
        switch(message.recallStatus) {
            case Pending:
                return context.getString(R.string.conversation_message_recall_pending);
            case Recalled:
                return context.getString(R.string.conversation_message_recalled);
            case Failed:
                // A failed recall of a plain text message shows the original text with no
                // highlighting; ephemeral text and every non-text type show the retraction-failed
                // string instead.
                if (message.type == Message.MessageType.Text) {
                    if (hasEphemeralContent(message)) {
                        return context.getString(R.string.conversation_retraction_failed);
                    }

                    return message.message;
                } else {
                    return context.getString(R.string.conversation_retraction_failed);
                }
        }

        // Ephemeral messages never expose their body here: the text is replaced by a sent,
        // received or viewed hint.
        if (hasEphemeralContent(message) && message.recallStatus == Message.RecallStatus.Unspecified) {
            if (message.incoming) {
                // The metadata id is read from the message's ephemeral object, and its viewed flag
                // chooses between the viewed and received hints for incoming messages.
                EphemeralMetaData ephemeralMetaData = bbmds.getEphemeralMetaData(message.ephemeral.optString("ephemeralMetaDataId"));
                return  (ephemeralMetaData.viewed) ? context.getString(R.string.ephemeral_hint_viewed) : context.getString(R.string.ephemeral_hint_received);
            }
            return context.getString(R.string.ephemeral_hint_sent);
        }

        return getPlainMessageText(message, searchmatch, matchstart);
    }

    private static String getPlainMessageText(Message message, String searchmatch, int matchstart) {
        String messageText = message.message;

        // Highlighting is applied only when both the search match and the message text are
        // non-empty; a null or empty body is returned as it is.
        if (TextUtils.isEmpty(searchmatch) || TextUtils.isEmpty(messageText)) {
            return messageText;
        }

        // matchstart is passed through unchanged as the position StringUtils.highlight works from.
        return StringUtils.highlight(searchmatch, messageText, matchstart);
    }

    /**
     * This method is the same as #buildMessageSpanned, but without highlighting
     */
    public static Spanned getMessageSpanned(Context context, BbmdsModel bbmds, Message message) throws ObservableException {
        // Uses the app model's bubble style provider, so names embedded in the result are
        // colorized.
        return getMessageSpannedForScreen(context, bbmds, message, Alaskaki.getAppModel().getBubbleStyleProvider());
    }

    public static Spanned getMessageSpannedForScreen(Context context, BbmdsModel bbmds, Message message, ChatBubbleStyleProvider styleProvider) throws ObservableException {
        // A null match string with position 0 means the built text carries no highlighting.
        return buildMessageSpanned(context, bbmds, message, styleProvider, null, 0);
    }

    /**
     * Get the Spanned text value of a message.
     * Content and type-specific data are extracted (e.g file details)
     **/
    public static Spanned buildMessageSpanned(Context context, BbmdsModel bbmds, Message message, ChatBubbleStyleProvider styleProvider, String matchString, int matchPos) throws ObservableException {
        // These lookups run before the deleted check below, so even a deleted message needs its
        // conversation and the sender and contact profiles resolved. The profile is the
        // conversation's contact, used as the other party in invite texts.
        ChatConversation conversation = bbmds.getConversation(conversationUri(message.conversationId));
        UserProfile senderProfile = bbmds.getUser(message.senderUri);
        UserProfile profile = bbmds.getUser(conversation.contactUri);
        BbmdsModel globalModel = Alaskaki.getDataModel();
        String uri = conversation.conversationUri;
        // The participant list comes from the global model, not from the bbmds argument, and is
        // used only by the ConfWeJoined case.
        List<Conversation> participants = globalModel.getRecipientList(uri).getItems();

        // A deleted flag is checked before the recall state here; buildNotificationSpanned checks
        // them in the opposite order.
        if (message.deleted) {
            return new SpannedString(Alaskaki.getInstance().getString(R.string.conversation_message_deleted));
        } else if (message.recallStatus != Message.RecallStatus.Unspecified) {
            return new SpannableString(ConversationText.getMessageTextWithHighlight(context, bbmds, message, matchString, matchPos));
        } else {
            // Both names are built up front as HTML-encoded, optionally colorized strings, ready
            // for the Html.fromHtml templates below.
            String senderDisplayStatus = getContactDisplayStatus(context, styleProvider, senderProfile);
            String profileDisplayStatus = getContactDisplayStatus(context, styleProvider, profile);

            // This rewrites message.message on the caller's object, not on a copy, so the
            // substituted text persists after this call. A second call finds no placeholder and
            // changes nothing.
            ConversationText.replaceChatbotPlaceholder(context, message);

            switch (message.type) {
                case Ping:
                    return new SpannableString(context.getString(R.string.conversation_ping));
                case KeyExchange:
                    // Key-exchange status text is parsed as HTML in the bubble, whereas the
                    // notification path wraps the same text as plain characters.
                    return Html.fromHtml(Passphrases.getKeyExchangeStatusText(message, context));
                case ProtectedMessageRejected:
                    return new SpannableString(Passphrases.getRejectedMessageStatus(context));
                case Expired:
                    return new SpannableString(Passphrases.getExpiredMessageText(context));
                case Shred:
                    return new SpannableString(context.getString(R.string.conversation_retract_chat_system_msg));
                case Text:
                    // Re-enters getMessageTextWithHighlight, which with an Unspecified recall
                    // state yields either an ephemeral hint or the optionally highlighted body.
                    return new SpannableString(getMessageTextWithHighlight(context, bbmds, message, matchString, matchPos));
                case HighQualityPictureReq:
                case PictureTransfer:
                    // For ephemeral pictures, the transfer and metadata ids come from the
                    // ephemeral object instead of the message's own pictureTransferId.
                    if (hasEphemeralContent(message)) {
                        PictureTransfer pictureTransfer = bbmds.getPicture(message.ephemeral.optString("pictureTransferId"));
                        EphemeralMetaData ephemeralMetaData = bbmds.getEphemeralMetaData(message.ephemeral.optString("ephemeralMetaDataId"));
                        return new SpannableString(EphemeralPictureBubble.getStatusText(context, pictureTransfer, ephemeralMetaData));
                    }
                    PictureTransfer pictureTransfer = bbmds.getPicture(message.pictureTransferId);

                    return new SpannableString(FileTransferUtil.getPictureStatusText(context, pictureTransfer));
                case FileTransfer:
                    // A message with no transfer id shows as an empty string in the bubble.
                    if (TextUtils.isEmpty(message.fileTransferId)) {
                        return new SpannableString("");
                    } else {
                        FileTransfer fileTransfer = bbmds.getFileTransfer(message.fileTransferId);
                        // While the transfer is still a Request, only a sent or received line with
                        // the type label is shown; other states use the general transfer status
                        // text.
                        if (fileTransfer.state == FileTransfer.TransferState.Request) {
                            if (fileTransfer.incoming) {
                                return new SpannableString(context.getString(R.string.filetransfer_status_received, FileTransferUtil.getTransferTypeLabel(context, fileTransfer, fileTransfer.mimeType)));
                            }
                            return new SpannableString(context.getString(R.string.filetransfer_status_sent, FileTransferUtil.getTransferTypeLabel(context, fileTransfer, fileTransfer.mimeType)));
                        }

                        return new SpannableString(FileTransferUtil.getTransferStatusText(context, fileTransfer));
                    }
                case ChannelInvitation:
                    return new SpannableString((message.incoming) ? context.getString(R.string.channel_invite_received) : context.getString(R.string.channel_invite_sent));
                case ChannelParticipantLeft:
                    return Html.fromHtml(context.getString(R.string.channel_chat_participant_left, senderDisplayStatus));
                case Sticker:
                    return Html.fromHtml((message.incoming) ? context.getString(R.string.filetransfer_status_stickerreceived) : context.getString(R.string.filetransfer_status_stickersent));
                case ContactInvite:
                    return Html.fromHtml(context.getString(R.string.phone_contact_reinvite_message, senderDisplayStatus, context.getString(R.string.phone_contact_add)));
                case Location:
                    return new SpannableString((message.incoming) ? context.getString(R.string.conversation_location_received) : context.getString(R.string.conversation_location_sent));
                case ConfWeJoined:
                    // The count picks the wording: 0 gives the "you joined" line, 1 gives the
                    // singular "is already in the chat", and 3 participants A, B, C give the
                    // plural form with "A, B, C".
                    int participantCount = participants.size();
                    if (participantCount == 0) {
                        return Html.fromHtml(context.getString(R.string.conversation_you_joined_the_chat));
                    }

                    String participantList = ConversationText.joinParticipantNames(context, bbmds, participants, styleProvider);

                    if (participantCount == 1) {
                        return Html.fromHtml(context.getString(R.string.conversation_is_already_in_the_chat, participantList));
                    } else {
                        return Html.fromHtml(context.getString(R.string.conversation_are_already_in_the_chat, participantList));
                    }
                case ConfOutgoingInviteReq:
                    return Html.fromHtml(context.getString(R.string.conversation_outgoing_invite_req, senderDisplayStatus, profileDisplayStatus));
                case ConfIncomingInviteReq:
                    // This type breaks out of the switch, so the method reaches the final return
                    // and yields null for it; callers showing bubbles receive null here.
                    break;
                case ConfOutgoingInviteReqDenied:
                    return Html.fromHtml(context.getString(R.string.conversation_outgoing_invite_req_denied, profileDisplayStatus, senderDisplayStatus));
                case ConfUserJoined:
                    return Html.fromHtml(context.getString(R.string.conversation_joined_the_chat, senderDisplayStatus));
                case ConfUserLeft:
                    return Html.fromHtml(context.getString(R.string.conversation_left_the_chat, senderDisplayStatus));
                case TextWithContext:
                    RichContent richContent = bbmds.getTextMessageContext(message.textMessageContextId);
                    // SharedService content is checked twice: this first branch applies only while
                    // the shop is disabled, and the later SharedService branch handles the enabled
                    // case.
                    if (richContent.type == RichContent.ContentType.SharedService && Alaskaki.getDataModel().isShopDisabled()) {
                        if (message.incoming) {
                            return Html.fromHtml(context.getString(R.string.bbm_services_disabled_incoming_message, senderDisplayStatus));
                        } else {
                            return new SpannableString(context.getString(R.string.bbm_services_disabled_outgoing_message));
                        }
                    } else if (richContent.type == RichContent.ContentType.RealtimeLocation) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.briroto_received) : context.getString(R.string.briroto_sent));
                    } else if (richContent.type == RichContent.ContentType.RealtimeLocationRequest) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.briroto_request_received) : context.getString(R.string.briroto_request_sent));
                    } else if (richContent.type == RichContent.ContentType.SharedChannelPost) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.shared_channel_post_received) : context.getString(R.string.shared_channel_post_sent));
                    } else if (richContent.type == RichContent.ContentType.SharedService) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.conversation_notification_default_incomming) : context.getString(R.string.conversation_notification_default_outgoing));
                    } else if (richContent.type == RichContent.ContentType.Screencap) {
                        return Html.fromHtml(context.getString(R.string.screenshot_detected, senderDisplayStatus));
                    } else if (richContent.type == RichContent.ContentType.PartnerAppContent) {
                        return new SpannableString(PartnerAppUtils.getAppMessage(richContent));
                    } else if (richContent.type == RichContent.ContentType.Image) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.filetransfer_status_picturereceived) : context.getString(R.string.filetransfer_status_picturesent));
                    } else if (richContent.type == RichContent.ContentType.Video) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.conversation_notification_video_received) : context.getString(R.string.conversation_notification_video_sent));
                    } else if (richContent.type == RichContent.ContentType.AssetImage && StringUtils.isEmptyOrNull(message.message)) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.conversation_notification_asset_image_received) : context.getString(R.string.conversation_notification_asset_image_sent));
                    } else if (richContent.type == RichContent.ContentType.Buttons) {
                        return new SpannableString(partnerAppTitle(richContent));
                    } else {
                        return new SpannableString(message.message);
                    }
                case CallEvent:
                    return new SpannableString(CallEventHolder.getCallEventText(context, bbmds, message));
                default:
                    // Unlike getPlainMessageText, this branch checks only the match string before
                    // highlighting, not whether the body is empty.
                    String messageText = message.message;

                    if (!TextUtils.isEmpty(matchString)) {
                        messageText = StringUtils.highlight(matchString, messageText, matchPos);
                    }

                    return new SpannableString(messageText);
            }
        }
        // Reached only through the ConfIncomingInviteReq break above.
        return null;
    }

    public static Spanned getNotificationSpanned(Context context, BbmdsModel bbmds, Message message, UserProfile contact) throws ObservableException {
        // Passes a null contactUri, so every name this path needs comes from the supplied contact.
        return buildNotificationSpanned(context, bbmds, message, contact, null);
    }

    /**
     * The name is HTML-encoded because it is substituted into templates parsed by Html.fromHtml; a
     * non-null contact is used directly, otherwise the profile is fetched by contactUri.
     */
    private static String htmlEncodedName(BbmdsModel bbmds, UserProfile contact, String contactUri) {
        if (contact != null) {
            return TextUtils.htmlEncode(rawName(contact));
        } else {
            return TextUtils.htmlEncode(rawName(bbmds.getUser(contactUri)));
        }
    }

    /**
     * Get a displayable notification spanned value of an incoming message.
     * Contact data (e.g. display name) may be extracted.
     * Content and type-specific data are extracted (e.g file details)
     * Parameters:
     * bbmds            Data access model to use
     * message          Source of data to extract
     * contact          Contact details to use. If contact is null, the contact is looked up by contactUri
     */
    public static Spanned buildNotificationSpanned(Context context,
            BbmdsModel bbmds, Message message, UserProfile contact,
            String contactUri)
            throws ObservableException {
        // The recall state is checked before the deleted flag here, so a deleted message with a
        // recall state shows the recall text in notifications but the deleted text in the bubble.
        if (message.recallStatus != Message.RecallStatus.Unspecified) {
            return new SpannableString(ConversationText.getMessageText(context, bbmds, message));
        } else if (message.deleted) {
            return new SpannedString(Alaskaki.getInstance().getString(R.string.conversation_message_deleted));
        } else {
            // Rewrites the caller's message object in place, so later reads of message.message see
            // the substituted text.
            ConversationText.replaceChatbotPlaceholder(context, message);

            switch (message.type) {
                case ConfIncomingInviteReq:
                    // Conference notifications name the given contact, or the profile behind
                    // contactUri, and never the message sender.
                    return Html.fromHtml(context.getString(R.string.conversation_notification_conf_incoming_invite_req, htmlEncodedName(bbmds, contact, contactUri)));
                case ConfOutgoingInviteReq:
                    return Html.fromHtml(context.getString(R.string.conversation_notification_conf_outgoing_invite_req, htmlEncodedName(bbmds, contact, contactUri)));
                case ConfOutgoingInviteReqDenied:
                    return Html.fromHtml(context.getString(R.string.conversation_notification_conf_outgoing_invite_req_denied, htmlEncodedName(bbmds, contact, contactUri)));
                case ConfWeJoined:
                    return Html.fromHtml(context.getString(R.string.conversation_notification_conf_we_joined, htmlEncodedName(bbmds, contact, contactUri)));
                case ConfUserJoined:
                    return Html.fromHtml(context.getString(R.string.conversation_joined_the_chat, htmlEncodedName(bbmds, contact, contactUri)));
                case ConfUserLeft:
                    return Html.fromHtml(context.getString(R.string.conversation_left_the_chat, htmlEncodedName(bbmds, contact, contactUri)));
                case KeyExchange:
                    // Here the key-exchange text is wrapped as plain characters, so any markup in
                    // it is not interpreted.
                    return new SpannableString(Passphrases.getKeyExchangeStatusText(message, context));
                case ProtectedMessageRejected:
                    return new SpannableString(Passphrases.getRejectedMessageStatus(context));
                case Expired:
                    return new SpannableString(Passphrases.getExpiredMessageText(context));
                case Shred:
                    return new SpannableString(context.getString(R.string.conversation_retract_chat_system_msg));
                case Text:
                    // The checks run in a fixed order: ephemeral content gets a fixed hint, an
                    // empty body gets the direction-based default, and only otherwise is the body
                    // itself shown.
                    if (hasEphemeralContent(message)) {
                        return new SpannedString((message.incoming) ? context.getString(R.string.conversation_notification_ephemeral_default_received) : context.getString(R.string.conversation_notification_ephemeral_default_sent));
                    } else if (message.message.isEmpty()) {
                        return new SpannedString((message.incoming) ? context.getString(R.string.conversation_notification_default_incomming) : context.getString(R.string.conversation_notification_default_outgoing));
                    }
                    // With the recall state Unspecified and no ephemeral content, getMessageText
                    // returns the body unchanged.
                    return new SpannableString(ConversationText.getMessageText(context, bbmds, message));
                case HighQualityPictureReq:
                case PictureTransfer:
                    if (hasEphemeralContent(message)) {
                        PictureTransfer pictureTransfer = bbmds.getPicture(message.ephemeral.optString("pictureTransferId"));
                        EphemeralMetaData ephemeralMetaData = bbmds.getEphemeralMetaData(message.ephemeral.optString("ephemeralMetaDataId"));
                        return new SpannableString(EphemeralPictureBubble.getStatusText(context, pictureTransfer, ephemeralMetaData));
                    } else {
                        PictureTransfer pictureTransfer = bbmds.getPicture(message.pictureTransferId);
                        String statusText = FileTransferUtil.getPictureStatusText(context, pictureTransfer);
                        // A non-empty picture description is combined with the status through a
                        // format string. For example, the description "beach" and the status text
                        // are both passed to
                        // conversation_email_copy_chat_file_picture_description_status.
                        if (!TextUtils.isEmpty(pictureTransfer.description)) {
                            statusText = context.getString(R.string.conversation_email_copy_chat_file_picture_description_status, pictureTransfer.description, statusText);
                        }

                        return new SpannableString(statusText);
                    }
                case FileTransfer:
                    // A missing transfer id shows the general failure string here, whereas the
                    // bubble shows an empty string.
                    if (TextUtils.isEmpty(message.fileTransferId)) {
                        return new SpannableString(context.getString(R.string.filetransfer_abort_generalfailure));
                    } else {
                        FileTransfer fileTransfer = bbmds.getFileTransfer(message.fileTransferId);
                        String statusText = FileTransferUtil.getTransferStatusText(context, fileTransfer);
                        if (!TextUtils.isEmpty(fileTransfer.description)) {
                            statusText = context.getString(R.string.conversation_email_copy_chat_file_picture_description_status, fileTransfer.description, statusText);
                        }

                        return new SpannableString(statusText);
                    }
                case ChannelInvitation:
                    return new SpannableString((message.incoming) ? context.getString(R.string.channel_invite_received) : context.getString(R.string.channel_invite_sent));
                case Sticker:
                    return Html.fromHtml((message.incoming) ? context.getString(R.string.conversation_notification_sticker_received) : context.getString(R.string.conversation_notification_sticker_sent));
                case Ping:
                    return new SpannableString(context.getString(R.string.conversation_ping));
                case Location:
                    return new SpannableString((message.incoming) ? context.getString(R.string.conversation_location_received) : context.getString(R.string.conversation_location_sent));
                case TextWithContext:
                    RichContent richContent = bbmds.getTextMessageContext(message.textMessageContextId);
                    if (richContent.type == RichContent.ContentType.SharedService && Alaskaki.getDataModel().isShopDisabled()) {
                        if (message.incoming) {
                            return Html.fromHtml(context.getString(R.string.bbm_services_disabled_incoming_message, htmlEncodedName(bbmds, contact, contactUri)));
                        } else {
                            return new SpannableString(context.getString(R.string.bbm_services_disabled_outgoing_message));
                        }
                    } else if (richContent.type == RichContent.ContentType.RealtimeLocation) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.briroto_received) : context.getString(R.string.briroto_sent));
                    } else if (richContent.type == RichContent.ContentType.RealtimeLocationRequest) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.briroto_request_received) : context.getString(R.string.briroto_request_sent));
                    } else if (richContent.type == RichContent.ContentType.SharedChannelPost) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.shared_channel_post_received) : context.getString(R.string.shared_channel_post_sent));
                    } else if (richContent.type == RichContent.ContentType.Screencap) {
                        return Html.fromHtml(context.getString(R.string.screenshot_detected, htmlEncodedName(bbmds, contact, contactUri)));
                    } else if (richContent.type == RichContent.ContentType.LargeMessage) {
                        // The body is cut to a length held in an integer resource. For example,
                        // with a limit of 100 a 250-character body shows its first 100 characters,
                        // and a 60-character body is shown whole.
                        int largeMessageLength = Alaskaki.getInstance().getResources().getInteger(R.integer.large_message_populate_text);
                        if (largeMessageLength < message.message.length()) {
                            return new SpannableString(message.message.substring(0, largeMessageLength));
                        } else {
                            return new SpannableString(message.message);
                        }
                    } else if (richContent.type == RichContent.ContentType.PartnerAppContent) {
                        // The user's custom text and the app message are joined by one blank line.
                        return new SpannableString(PartnerAppUtils.getUserCustomMessage(richContent) + "\n\n" +
                                PartnerAppUtils.getAppMessage(richContent));
                    } else if (richContent.type == RichContent.ContentType.Image) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.filetransfer_status_picturereceived) : context.getString(R.string.filetransfer_status_picturesent));
                    } else if (richContent.type == RichContent.ContentType.Video) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.conversation_notification_video_received) : context.getString(R.string.conversation_notification_video_sent));
                    } else if (richContent.type == RichContent.ContentType.AssetImage && StringUtils.isEmptyOrNull(message.message)) {
                        return new SpannableString((message.incoming) ? context.getString(R.string.conversation_notification_asset_image_received) : context.getString(R.string.conversation_notification_asset_image_sent));
                    } else if (richContent.type == RichContent.ContentType.Buttons) {
                        return new SpannableString(partnerAppTitle(richContent));
                    } else if (richContent.type == RichContent.ContentType.AssetLargeMessage) {
                        // When the asset is Available, the text is read from its file. If that
                        // read fails, the notification text stays empty instead of falling back to
                        // assetLM.shortText.
                        String notificationMessage = "";
                        // A fresh AssetLargeMessage is filled from the rich content so its status,
                        // path and shortText can be read.
                        AssetLargeMessage assetLM = new AssetLargeMessage();
                        assetLM.updateFrom(richContent.assetLargeMessage);
                        if (assetLM.status == AssetLargeMessage.AssetLargeMessageStatus.Available) {
                            // The stored path is made absolute against the context before the file
                            // is opened.
                            String assetPath = MediaPaths.toAbsolutePath(assetLM.path, context);
                            try {
                                notificationMessage = FileUtils.readFileText(new File(assetPath));
                            } catch (IOException e) {
                                e.printStackTrace();
                                Logger.error(e, "Could not read asset large message from file");
                            }
                        } else {
                            // Any status other than Available shows the short text held in the
                            // message.
                            notificationMessage = assetLM.shortText;
                        }
                        return new SpannableString(notificationMessage);
                    }
                    // Every other rich content type shows the raw message body.
                    return new SpannableString(message.message);
                case CallEvent:
                    return new SpannableString(CallEventHolder.getCallEventText(context, bbmds, message));
                default:
                    // An empty body falls back to the incoming or outgoing default string;
                    // otherwise the body is shown as plain, unhighlighted text.
                    return new SpannedString((message.message.isEmpty()) ? ((message.incoming) ? context.getString(R.string.conversation_notification_default_incomming) : context.getString(R.string.conversation_notification_default_outgoing)) : message.message);
            }
        }
    }

    private static String partnerAppTitle(RichContent richContent) {
        // The title is chosen by falling back in order: the "title" key, then "desc", then the
        // partner-app notification string when both are missing or empty.
        String title = richContent.buttons.optString("title");
        if (StringUtils.isNullOrEmpty(title)) {
            title = richContent.buttons.optString("desc");
            if (StringUtils.isNullOrEmpty(title)) {
                title = Alaskaki.getInstance().getString(R.string.partner_app_notification_message);
            }
        }
        return title;
    }

    public static void replaceChatbotPlaceholder(Context context, Message message) {
        // String.replace substitutes every occurrence of the placeholder, not only the first.
        if (message.message.contains("$CHATBOT_UPGRADE_MESSAGE$")) {
            message.message = message.message.replace("$CHATBOT_UPGRADE_MESSAGE$", context.getString(R.string.message_content_type_not_found_update_bbm));
        }
    }

    /**
     * Gets the display name, decorated with coloring if available.
     * @param context The context
     * @param styleProvider   Optional screen style
     * @param profile   The contact
     * @return the display status
     */
    public static String getContactDisplayStatus(Context context, ChatBubbleStyleProvider styleProvider, UserProfile profile) {
        // The name is encoded before any color markup is added, so characters such as '<' in a
        // name cannot break the surrounding HTML.
        String name = TextUtils.htmlEncode(rawName(profile));
        if (styleProvider != null) {
            // The mask drops the alpha byte and %06X zero-pads the remaining RGB bytes. For
            // example, a header color of 0xFF0000FF becomes "#0000FF".
            String status = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, styleProvider.styleFor(profile.uri).headerColor));
            return StringUtils.colorize(context, status, name);
        } else {
            return name;
        }
    }

    public static String getContactStatusText(Context context, UserProfile contact) {
        // Delegates with the profile's personal message and current status string.
        return formatStatusText(context, contact.personalMessage, contact.currentStatus);
    }

    public static String formatTimestamp(Context context, long timestamp) {
        // Zero is treated as no timestamp and gives an empty string instead of a formatted date.
        if (timestamp != 0L) {
            int dateStyle = 65540;
            return DateFormatUtils.formatDateTime(context, timestamp, dateStyle);
        } else {
            return "";
        }
    }

    public static String formatStatusText(Context statusTextContext, String statusMessage, String status) {
        String statusText;

        // Switching on a String throws NullPointerException for a null status, and the isEmpty
        // calls below also require a non-null message. "Busy" and "Available" show the message, or
        // their localized label when the message is empty.
        switch (status) {
            case "Busy":
                statusText = statusMessage;
                if (statusMessage.isEmpty()) {
                    statusText = statusTextContext.getString(R.string.main_status_busy);
                }
                break;
            case "Available":
                statusText = statusMessage;
                if (statusMessage.isEmpty()) {
                    statusText = statusTextContext.getString(R.string.main_status_available);
                }
                break;
            default:
                if (!statusMessage.isEmpty()) {
                    // Any other status is combined with a non-empty message through the mood
                    // format: status "Away" with message "lunch" passes both to
                    // main_mood_status_format, while an empty message shows just "Away".
                    statusText = String.format(statusTextContext.getString(R.string.main_mood_status_format), status, statusMessage);
                } else {
                    statusText = status;
                }
                break;
        }

        return statusText;
    }

    /**
     * Loads the user profile linked to the given contact's entry, if the contact
     * has a registration id and the profile exists.
     */
    public static Optional<UserProfile> loadContactForPresence(Contact contact) throws ObservableException {
        BbmdsModel bbmds = Alaskaki.getDataModel();

        // Without a registration id, the result is absent and no lookup is made; the pin-to-user
        // lookup itself is keyed by contact.pin.
        if (contact.regId != 0L) {
            ContactEntry contactEntry = bbmds.getPinToUser(contact.pin);
            // Only a definite YES for both the entry and the profile yields a value; MAYBE while
            // loading or NO both give absent.
            if (contactEntry.state == TriState.YES) {
                UserProfile userProfile = bbmds.getUser(contactEntry.userUri);
                if (userProfile.getExists() == TriState.YES) {
                    return Optional.of(userProfile);
                }
            }
        }

        return Optional.absent();
    }

    public static String getContactName(Optional<UserProfile> contactForPresence, Contact contact) {
        // The profile's raw name is used only when the profile exists, is marked as a contact, and
        // has the same regId as the group contact; any mismatch falls back to the contact's own
        // displayName.
        return contactForPresence.isPresent() &&
                contactForPresence.get().getExists() == TriState.YES &&
                contactForPresence.get().contact &&
                contactForPresence.get().regId == contact.regId
                ? rawName(contactForPresence.get()) : contact.displayName;
    }

    public static Optional<UserProfile> loadContactById(long pin) {
        BbmdsModel bbmds = Alaskaki.getDataModel();

        ProfileMatcher profileMatcher = new ProfileMatcher();
        // The pin argument is used as the registration-id filter for the profile query.
        profileMatcher.regIdFilter = Optional.of(pin);
        ObservableList profiles = bbmds.observeUser(profileMatcher);

        UserProfile result = new UserProfile();
        // In the pending and empty cases, a fresh placeholder profile is wrapped with exists set
        // to MAYBE or NO. The Optional is therefore present in those cases too, and callers must
        // check getExists rather than isPresent.
        if (profiles.isPending()) {
            result.setExists(TriState.MAYBE);
        } else if (((List<?>) profiles.get()).isEmpty()) {
            result.setExists(TriState.NO);
        } else {
            result = (UserProfile) ((List<?>) profiles.get()).get(0);
        }
        return Optional.fromNullable(result);
    }

    /**
     * Check for a UserProfile matching the contact entry. If not found, don't return anything.
     */
    public static UserProfile findContactBySession(String bbidSession, BbmdsModel bbmds) {
        // Only a definite YES entry resolves to a profile; MAYBE and NO both return null.
        ContactEntry contact = bbmds.getPinToUser(bbidSession);
        if (contact.state == TriState.YES) {
            return bbmds.getUser(contact.userUri);
        }
        return null;
    }

    public static boolean hasEphemeralContent(Message message) {
        // Non-empty ephemeral data marks the message as ephemeral; an empty object means an
        // ordinary message.
        return message.ephemeral.length() > 0;
    }

    public static boolean isNotExpired(ChatConversation conversation) {
        // -1 means muted with no end. For example, muteExpiry -1 gives true, an expiry one hour
        // ahead gives true, and 0, the unmuted value, gives false.
        return conversation.muteExpiry == -1L
                || conversation.muteExpiry >= System.currentTimeMillis();
    }

    public static void setConversationExpiry(String conversationUri, long muteFlag) {
        // An empty or null URI sends no request.
        if (!TextUtils.isEmpty(conversationUri)) {
            ApiClient.Requests.MuteConversation muteConversationRequest = new ApiClient.Requests.MuteConversation(conversationUri).expiryTime(muteFlag);
            Alaskaki.getDataModel().sendRequest(muteConversationRequest);
        }
    }

    public static void setConversationExpiryFlag(String conversationUri, boolean muted) {
        // Muting sends -1, which isNotExpired treats as never ending; unmuting sends 0.
        setConversationExpiry(conversationUri, muted ? -1L : 0L);
    }

    public static String randomConversationId() {
        StringBuilder id = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 8; i++) {
            // nextInt(26) gives 0 to 25, and adding 97 maps that onto the characters 'a' to 'z',
            // so the id is 8 lowercase letters with 26^8 possible values.
            id.append((char) (random.nextInt(26) + 97));
        }
        return id.toString();
    }

    public static String conversationUri(String conversationId) {
        // The prefix is fixed, so lastPathSegment reverses this and returns the id.
        return "bbmpim://conversation/" + conversationId;
    }

    /**
     * This should be applied to fully qualified URIs such as 'bbmpim://conversation/XXX'. If the
     * given URI has no '/' after its first character, it will be returned as the result.
     *
     * @param uri the full conversation URI
     * @return just the last path segment, i.e. 'XXX'
     */
    public static String lastPathSegment(String uri) {
        int pos = uri.lastIndexOf('/');
        if (pos > 0) {
            uri = uri.substring(pos + 1);
        }
        return uri;
    }

    public static ListenableFuture<String> findGroupConversationByMember(final String memberUri) {
        final BbmdsModel bbmds = Alaskaki.getDataModel();
        // The observable list may still be loading, so the search runs from an observer that waits
        // until the list is no longer pending.
        final ObservableList<ChatConversation> conversations = bbmds.observeConversation();
        final SettableFuture<String> result = SettableFuture.create();

        Observer observer = new Observer() {
            @Override
            public void onChanged() {
                try {
                    if (!conversations.isPending()) {
                        // The observer detaches itself on the first non-pending callback, so the
                        // scan runs once.
                        conversations.removeObserver(this);
                        // The isDone guard keeps a second callback from setting the future again.
                        if (!result.isDone()) {
                            for (ChatConversation conversation : conversations.get()) {
                                // Only settled, non-conference chats without a private-chat
                                // payload qualify.
                                if (conversation.isConference || conversation.isPending || PrivateChatManager.hasPayload(conversation)) {
                                    continue;   // we need BBM 1:1 chat
                                }

                                List<String> participants = conversation.participants;
                                if (participants == null || participants.size() != 1) {
                                    continue;   // we need 1:1 chat
                                }
                                if (participants.get(0).equals(memberUri)) {
                                    result.set(conversation.conversationUri);
                                    return;
                                }
                            }
                            // An empty string, not null, signals that no matching one-to-one
                            // conversation exists.
                            result.set("");
                        }
                    }
                } catch (ObservableException e) {
                }
            }
        };

        try {
            // If the list is already loaded, the observer runs synchronously, so the returned
            // future can already be complete when this method returns.
            if (conversations.isPending()) {
                conversations.addObserver(observer);
            } else {
                observer.onChanged();
            }
        } catch (ObservableException e) {
        }
        return result;
    }

    /**
     * Mirrors findGroupConversationByMember but accepts only pending conversations, and does not
     * exclude conversations with a private-chat payload.
     */
    public static ListenableFuture<String> findPendingGroupConversation(final String memberUri) {
        final BbmdsModel bbmds = Alaskaki.getDataModel();
        final ObservableList<ChatConversation> conversations = bbmds.observeConversation();
        final SettableFuture<String> result = SettableFuture.create();

        Observer observer = new Observer() {
            @Override
            public void onChanged() {
                try {
                    if (!conversations.isPending()) {
                        conversations.removeObserver(this);
                        if (!result.isDone()) {
                            for (ChatConversation conversation : conversations.get()) {
                                if (!conversation.isPending) {
                                    continue; // ignore conversations that are not pending
                                }

                                List<String> participants = conversation.participants;
                                if (participants == null || participants.size() != 1) {
                                    continue;   // we need a 1:1 chat
                                }
                                if (participants.get(0).equals(memberUri)) {
                                    result.set(conversation.conversationUri);
                                    return;
                                }
                            }
                            result.set("");
                        }
                    }
                } catch (ObservableException e) {
                }
            }
        };

        try {
            if (conversations.isPending()) {
                conversations.addObserver(observer);
            } else {
                observer.onChanged();
            }
        } catch (ObservableException e) {
        }
        return result;
    }

    public static ListenableFuture<ChatConversation> findConversationTokenForContact(final String bbidSession) {
        final SettableFuture<ChatConversation> result = SettableFuture.create();

        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public boolean test() throws ObservableException {
                BbmdsModel bbmds = Alaskaki.getDataModel();
                ObservableList<ChatConversation> conversations = bbmds.observeConversation();
                // Returns false while the conversation list is loading; the result future is set
                // only on the true paths.
                if (conversations.isPending()) {
                    return false;
                }
                // conversations.get() is re-read on each iteration of the scan.
                for (int position = 0; position < conversations.get().size(); position++) {
                    ChatConversation conversation = conversations.get().get(position);

                    if (conversation.isConference ||
                            conversation.isPending) {
                        // ignore multi-person or pending conversations
                        continue;
                    }

                    List<String> participants = conversation.participants;
                    if (participants != null && participants.size() == 1) {
                        UserProfile bbidContact = Alaskaki.getDataModel().getUser(participants.get(0));
                        // A single participant whose profile is still MAYBE halts the whole scan,
                        // even if a later conversation would match, so the scan waits until every
                        // checked profile has loaded.
                        if (bbidContact.getExists() == TriState.MAYBE) {
                            return false;   // wait for profile
                        }

                        if (bbidContact.getExists() == TriState.YES) {
                            String aliasName = ConversationText.firstAliasValue(bbidContact);
                            // A conversation matches when its one participant's first pin equals
                            // bbidSession.
                            if (aliasName.equals(bbidSession)) {
                                result.set(conversation);
                                return true;
                            }
                        }
                    }
                }

                // Completes with null, not an empty string, when no conversation matches.
                result.set(null);
                return true;
            }
        });
        return result;
    }

    /**
     * Completes with the user's display name once the profile has loaded; a user that does not
     * exist gives an empty name.
     */
    public static ListenableFuture<String> fetchDisplayName(final String userUri) {
        final SettableFuture<String> result = SettableFuture.create();
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public boolean test() throws ObservableException {
                UserProfile user = Alaskaki.getDataModel().getUser(userUri);
                // A profile that is still loading leaves the future unset; once exists is YES or
                // NO, it completes with displayName or "".
                if (user.getExists() == TriState.MAYBE) {
                    return false;
                }
                result.set(user.getExists() == TriState.YES ? displayName(user) : "");
                return true;
            }
        });
        return result;
    }

    public static ListenableFuture<String> createConversationForContact(final String contactUri) {
        final SettableFuture<String> result = SettableFuture.create();

        // Reuses an existing one-to-one chat with the contact when one exists.
        final ListenableFuture<String> future = findGroupConversationByMember(contactUri);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    String conversationUri = future.get();
                    // A new random URI is minted only when no chat was found, and only then is the
                    // start-chat event tracked.
                    if (conversationUri.isEmpty()) {
                        Alaskaki.getEventTracker().startChat();
                        conversationUri = ConversationText.conversationUri(ConversationText.randomConversationId());
                    }

                    // The start-chat request is sent for reused and new URIs alike, with the
                    // contact's URI attached.
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.startChat(conversationUri, PartnerAppRequest.create().withUserUri(contactUri)));
                    result.set(conversationUri);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }, MoreExecutors.directExecutor());

        return result;
    }

    public static ListenableFuture<String> createConversationWithOptions(final String pin, final long regId, final boolean applyProtected, final String displayName) {
        final SettableFuture<String> result = SettableFuture.create();
        // tokenFuture turns the nullable conversation result into a URI string, with "" meaning
        // none, so the second listener has a single case to handle.
        final SettableFuture<String> tokenFuture = SettableFuture.create();

        // The conversation is searched for by matching the pin against each one-to-one
        // participant's first pin.
        final ListenableFuture<ChatConversation> future = ConversationText.findConversationTokenForContact(pin);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatConversation conversation = future.get();
                    if (conversation != null) {
                        tokenFuture.set(conversation.conversationUri);
                        return;
                    }
                } catch (InterruptedException | ExecutionException e) {
                    Logger.error(e);
                }
                // Reached when the conversation is null or the lookup failed, in both cases
                // leaving the next step to create a new URI.
                tokenFuture.set("");
            }
        }, MoreExecutors.directExecutor());

        tokenFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    String conversationUri = tokenFuture.get();
                    if (TextUtils.isEmpty(conversationUri)) {
                        Alaskaki.getEventTracker().startChat();
                        conversationUri = ConversationText.conversationUri(ConversationText.randomConversationId());
                    }

                    PartnerAppRequest request = PartnerAppRequest.create().withPin(pin);
                    // A zero regId and an empty displayName are left out of the request; the pin
                    // and the protected flag are always set.
                    if (regId != 0) {
                        request.withRegId(regId);
                    }
                    if (!TextUtils.isEmpty(displayName)) {
                        request.withDisplayName(displayName);
                    }
                    request.withApplyProtected(applyProtected);
                    Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.startChat(conversationUri, request));
                    result.set(conversationUri);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }, MoreExecutors.directExecutor());

        return result;
    }

    public static ListenableFuture<String> createConversationWithIdentifier(final String identifier) {
        final SettableFuture<String> result = SettableFuture.create();

        // Only pending one-to-one conversations with this identifier are reused.
        final ListenableFuture<String> future = findPendingGroupConversation(identifier);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    String conversationUri = future.get();
                    if (conversationUri.isEmpty()) {
                        // Unlike the contact paths, minting a new URI here records no start-chat
                        // event.
                        conversationUri = ConversationText.conversationUri(ConversationText.randomConversationId());
                    }

                    // Sends a channel-chat start request for the reused or new URI, carrying the
                    // identifier.
                    Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.StartChannelChat(conversationUri, identifier));
                    result.set(conversationUri);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }, MoreExecutors.directExecutor());

        return result;

    }

    /**
     * Returns whether the given conversation represents something which should be displayed to the
     * user as a conversation. Conversations with a private chat payload are excluded.
     *
     * @param conversation the conversation to check
     * @return whether the conversation should be displayed
     */
    public static boolean isVisibleConversation(ChatConversation conversation) {
        // Conversations with a private-chat payload are hidden regardless of their content.
        if (PrivateChatManager.hasPayload(conversation)) {
            return false;
        }

        // A conversation is shown once it has a last message or a positive timestamp; for example,
        // an empty lastMessage with timestamp 0 is hidden.
        return !StringUtils.isNullOrEmpty(conversation.lastMessage) || conversation.timestamp > 0;
    }

    /**
     * A helper to resolve the phone number from bbid credentials.
     *
     * If the user is logged in with an email address, try to resolve the phone number using
     * other means. For phone numbers, we completely skip this check.
     *
     * @param credentialsOptionalValue the bbid credentials
     * @return the phone number, or an empty string if it cannot be resolved
     */
    public static String resolveUserPhoneNumber(OptionalValue<BbidCredentials> credentialsOptionalValue) {
        BbidCredentials credentials = credentialsOptionalValue.get();
        String phoneNumber = credentials.bbid;
        // Only an id shaped like an email address is replaced; any other id, such as a phone
        // number, is returned unchanged.
        Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher(phoneNumber);
        if (emailMatcher.matches()) {
            // The model's secondary id is preferred; the fetched user properties are consulted
            // only when it is empty.
            phoneNumber = Alaskaki.getDataModel().getBbidSecondaryId();
            if (TextUtils.isEmpty(phoneNumber)) {
                BbidUserPropertiesFetcher bbidUserPropertiesFetcher = Alaskaki.getDataModel().bbidUserProperties;
                // Reading the phone before the fetcher has finished logs a warning and yields an
                // empty string instead of waiting.
                if (bbidUserPropertiesFetcher.isDone()) {
                    phoneNumber = bbidUserPropertiesFetcher.phone;
                } else {
                    Logger.warn("BbidUserPropertiesFetcher: getPhoneNumber when data is not fetched");
                    phoneNumber = "";
                }
                // A null phone from the fetcher is normalized to an empty string, so callers never
                // receive null from this path.
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneNumber = "";
                }
            }
        }
        return phoneNumber;
    }
}
