/*
 * Static helpers for group features: they turn group messages and activity updates into display or
 * notification text, open group screens through Intents, and find or create group conversations.
 * Several openers register a Condition with ConditionalMonitor instead of starting a screen at
 * once. Its test returns false while model data is still undetermined (TriState.MAYBE) and true
 * once it can act or give up, so the Intent goes out only after the data settles. A new chat flows
 * from showNewChatDialog to StartGroupChatTask, which sends a request tagged with a cookie.
 * ListAddListener matches the reply by that cookie and opens the conversation. The only shared
 * state is the weakly held avatar ImageCache reused by every fetcher built here.
 */
package com.norvanor.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.d.text.ConversationText;
import com.norvanor.d.text.FilteredListBase;
import com.norvanor.group.Chat;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupEventsUpcomingEntity;
import com.norvanor.group.GroupInvitationSentEntity;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupListItemEntity;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupService;
import com.norvanor.group.GroupStore;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.activities.GroupConversationActivity;
import com.norvanor.ui.activities.GroupEventDetailsActivity;
import com.norvanor.ui.activities.GroupListItemsActivity;
import com.norvanor.ui.activities.GroupListsCommentActivity;
import com.norvanor.ui.activities.GroupPictureCommentsActivity;
import com.norvanor.ui.activities.GroupSettingsActivity;
import com.norvanor.ui.activities.ViewGroupProfileActivity;
import com.norvanor.ui.dialogs.InputDialog;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupUtils {
    /**
     * Held weakly so the cache can be reclaimed when no fetcher uses it; createAvatarRequest
     * rebuilds it whenever the referent is gone.
     */
    private static WeakReference<ImageCache> avatarCache;

    /**
     * Falls back to the last path segment of pinUri when invitee is null or empty.
     */
    public static String getGroupName(GroupInvitationSentEntity invitation) {
        String groupName = invitation.invitee;
        if (groupName == null || groupName.isEmpty()) {
            return getFileName(invitation);
        }
        return groupName;
    }

    public static String getFileName(GroupInvitationSentEntity invitation) {
        // Takes the text after the last slash: for "a/b/c.jpg" lastIndexOf gives 3, so
        // substring(4) is "c.jpg". With no slash lastIndexOf is -1, so the start is 0 and the
        // whole string comes back.
        int lastIndexOfSlash = invitation.pinUri.lastIndexOf("/");
        return invitation.pinUri.substring(lastIndexOfSlash + 1, invitation.pinUri.length());
    }

    /**
     * Short one-line text chosen by the update type. Returns "" when context or message is null,
     * or when the type has no case here. Only MemberJoin and MemberLeft insert a name, the
     * contactName filled in by buildUpdateSnapshot.
     */
    public static String getUpdateSnapshotText(Context context, GroupMessage message) throws ObservableException {
        String activityUpdateText = "";
        if (context != null && message != null) {
            ActivityUpdate activityUpdate = buildUpdateSnapshot(message);
            switch (activityUpdate.updateType) {
                case PictureLike:
                    activityUpdateText = context.getString(R.string.group_update_message_picture_like_snapshot);
                    break;
                case PicturePost:
                    activityUpdateText = context.getString(R.string.update_list_list_new_picture_sub_title);
                    break;
                case PictureCaptionChange:
                    activityUpdateText = context.getString(R.string.group_update_message_picture_caption_change_snapshot);
                    break;
                case PictureCommentPost:
                    activityUpdateText = context.getString(R.string.group_update_message_picture_comment_post_snapshot);
                    break;
                case ListItemChange:
                    activityUpdateText = context.getString(R.string.group_update_message_list_item_update_snapshot);
                    break;
                case ListItemDeleted:
                    activityUpdateText = context.getString(R.string.group_update_message_list_item_delete_snapshot);
                    break;
                case ListItemNew:
                    activityUpdateText = context.getString(R.string.group_update_message_list_item_add_snapshot);
                    break;
                case ListItemCompleted:
                    activityUpdateText = context.getString(R.string.group_update_message_list_item_complete_snapshot);
                    break;
                case ListCommentPost:
                    activityUpdateText = context.getString(R.string.group_update_message_list_comment_snapshot);
                    break;
                case CalendarEventNew:
                    activityUpdateText = context.getString(R.string.group_update_message_appointment_add_snapshot);
                    break;
                case CalendarEventChange:
                    activityUpdateText = context.getString(R.string.group_update_message_appointment_update_snapshot);
                    break;
                case MemberJoin:
                    activityUpdateText = context.getString(R.string.group_update_message_member_join, new Object[]{activityUpdate.contactName});
                    break;
                case MemberLeft:
                    activityUpdateText = context.getString(R.string.group_update_message_member_member_left, new Object[]{activityUpdate.contactName});
                    break;
            }
        }
        return activityUpdateText;
    }

    /**
     * Copies the message's update into a new ActivityUpdate. It sets contactName only when the
     * sender's group contact has visibility YES and a non-empty name resolves. A null message
     * yields an ActivityUpdate with nothing copied.
     */
    public static ActivityUpdate buildUpdateSnapshot(GroupMessage message) {
        ActivityUpdate activityUpdate = new ActivityUpdate();
        if (message != null) {
            activityUpdate.updateFrom(message.update);
            Contact ownerContact = Alaskaki.getUiModels().getGroupContact(message.senderUri);
            if (ownerContact.visibility == TriState.YES) {
                String name = ConversationText.getContactName(ConversationText.loadContactForPresence(ownerContact), ownerContact);
                if (!TextUtils.isEmpty(name)) {
                    activityUpdate.contactName = name;
                }
            }
        }
        return activityUpdate;
    }

    /**
     * Gives fuller text than getUpdateSnapshotText. The sender name, formatted with the bubble's
     * header color, goes into the change, completion and member strings. Other types use a list,
     * picture or appointment name, or take no argument. Any null argument, or a type with no case
     * here such as PicturePost, gives "".
     */
    public static String getUpdateText(Context context, ActivityUpdate activityUpdate, ChatBubbleStyleProvider.BubbleStyle bubblestyle) throws ObservableException {
        if (context == null || activityUpdate == null || bubblestyle == null) {
            return "";
        }
        // Computed once before the switch, even for types whose string does not use it.
        String senderName = StringUtils.formatSenderName(context, bubblestyle.headerColor, activityUpdate.contactName);
        switch (activityUpdate.updateType) {
            case PictureLike:
                return context.getString(R.string.group_update_message_picture_like);
            case PictureCaptionChange:
                return context.getString(R.string.group_update_message_picture_caption_change, new Object[]{activityUpdate.pictureName});
            case PictureCommentPost:
                return context.getString(R.string.group_update_message_picture_comment_post);
            case ListItemCompleted:
                return context.getString(R.string.group_update_message_list_item_complete, new Object[]{senderName, activityUpdate.listItemName});
            case ListCommentPost:
                return context.getString(R.string.group_update_message_list_commend, new Object[]{activityUpdate.listName});
            case CalendarEventNew:
                return context.getString(R.string.group_update_message_appointment_add);
            case CalendarEventChange:
                return context.getString(R.string.group_update_message_appointment_update, new Object[]{senderName, activityUpdate.appointmentName});
            case MemberJoin:
                return context.getString(R.string.group_update_message_member_join, new Object[]{senderName});
            case MemberLeft:
                return context.getString(R.string.group_update_message_member_member_left, new Object[]{senderName});
            case ListItemNew:
                return context.getString(R.string.group_update_message_list_add, new Object[]{activityUpdate.listName});
            case ListItemChange:
                return context.getString(R.string.group_update_message_list_item_update, new Object[]{senderName, activityUpdate.listItemName});
            case ListItemDeleted:
                return context.getString(R.string.group_update_message_list_item_delete, new Object[]{senderName, activityUpdate.listItemName});
            default:
                return "";
        }
    }

    /**
     * Resolves the group's preferred chat asynchronously and then opens it; a null context or
     * empty groupUri only logs.
     */
    public static void openDefaultConversation(final Context context, final String groupUri) {
        if (context == null) {
            Logger.info("context is null, cannot start default group conversation", new Object[0]);
        } else if (TextUtils.isEmpty(groupUri)) {
            Logger.info("groupUri is null, cannot start default group conversation", new Object[0]);
        } else {
            final ListenableFuture<String> future = findGroupConversationUri(groupUri);
            // With directExecutor the listener runs on whichever thread completes the future, or
            // at once if it is already done. get() does not block because the listener fires only
            // after completion, and a failed future throws and is logged. An empty resolved URI
            // reaches openGroupConversation, which then opens nothing.
            future.addListener(new Runnable() {
                @Override
                public final void run() {
                    try {
                        GroupUtils.openGroupConversation(context, groupUri, (String) future.get());
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }, MoreExecutors.directExecutor());
        }
    }

    /**
     * Builds a notification preview. Recalled and Deleted states are checked before the type, so
     * such messages never show their content. Media types pick a received or sent string from
     * incoming, Text swaps upgrade prompts for a localized notice, and Update delegates to
     * getUpdateSnapshotText. A null message, or a type with no case, returns the caller's text
     * unchanged.
     */
    public static String getMessageNotificationText(Context context, GroupMessage message, String text) throws ObservableException {
        if (message != null) {
            if (message.state == GroupMessage.MessageState.Recalled) {
                return Alaskaki.getInstance().getString(R.string.conversation_message_recalled);
            }
            if (message.state == GroupMessage.MessageState.Deleted) {
                return Alaskaki.getInstance().getString(R.string.conversation_message_deleted);
            }
            switch (message.type) {
                case Text:
                    return isUpgradePrompt(message.text) ? getUpgradePromptText(message.text, context.getResources()) : message.text;
                case Photo:
                    if (message.incoming) {
                        return context.getString(R.string.conversation_notification_picture_received);
                    }
                    return context.getString(R.string.conversation_notification_picture_sent);
                case Video:
                    if (message.incoming) {
                        return context.getString(R.string.conversation_notification_video_received);
                    }
                    return context.getString(R.string.conversation_notification_video_sent);
                case System:
                    // Screenshot notices name the sender only when the contact's visibility is
                    // YES; otherwise the caller's text is used.
                    if (message.systemType == GroupMessage.SystemType.Screencap) {
                        Contact contact = Alaskaki.getUiModels().getGroupContact(message.senderUri);
                        return contact.visibility == TriState.YES ? context.getString(R.string.screenshot_detected, new Object[]{contact.displayName}) : text;
                    } else {
                        if (message.systemType == GroupMessage.SystemType.Expired) {
                            return Passphrases.getExpiredMessageText(context);
                        }
                        return text;
                    }
                case Update:
                    return getUpdateSnapshotText(context, message);
                case AssetImage:
                    if (message.incoming) {
                        return context.getString(R.string.conversation_notification_asset_image_received);
                    }
                    return context.getString(R.string.conversation_notification_asset_image_sent);
                case Sticker:
                    if (message.incoming) {
                        return context.getString(R.string.conversation_notification_sticker_received);
                    }
                    return context.getString(R.string.conversation_notification_sticker_sent);
            }
        }
        return text;
    }

    // Feature messages end with a zero-width space, optionally followed by a space.
    private static boolean hasFeatureMarker(String text) {
        return text.endsWith("\u200b") || text.endsWith("\u200b ");
    }

    /**
     * True only when the text carries the trailing feature marker and also contains one of the two
     * upgrade URLs. A URL without the marker counts as ordinary text.
     */
    public static boolean isUpgradePrompt(String text) {
        return hasFeatureMarker(text) && (text.contains("https://www.bbm.com/upgrade/?feature=group-video") || text.contains("https://www.bbm.com/upgrade/?feature=group-image"));
    }

    /**
     * Expects non-null text. The video URL is checked before the image URL, so text holding both
     * maps to the video notice. Text with neither gets the generic unavailable string, with
     * "Feature" as its argument.
     */
    public static String getUpgradePromptText(String text, Resources resources) {
        if (text.contains("https://www.bbm.com/upgrade/?feature=group-video")) {
            return resources.getString(R.string.asset_video_is_not_available);
        }
        if (text.contains("https://www.bbm.com/upgrade/?feature=group-image")) {
            return resources.getString(R.string.asset_image_is_not_available);
        }
        return resources.getString(R.string.call_error_contact_is_unavailable, new Object[]{"Feature"});
    }

    /**
     * Null passes through. Upgrade prompts are replaced by their notice, and other marked text is
     * cut at the last zero-width space. For "hi" followed by a zero-width space and a space,
     * lastIndexOf gives 2, leaving "hi". Unmarked text is returned as is.
     */
    public static String stripUpgradeMarker(Resources resources, String text) {
        if (text != null && isUpgradePrompt(text)) {
            return getUpgradePromptText(text, resources);
        }
        if (text == null || !hasFeatureMarker(text)) {
            return text;
        }
        return text.substring(0, text.lastIndexOf("\u200b"));
    }

    /**
     * Neither argument is checked; context and groupUri are used as given.
     */
    public static void openGroupSettings(Context context, String groupUri) {
        Intent groupSettingsIntent = new Intent(context, GroupSettingsActivity.class);
        groupSettingsIntent.putExtra("groupUri", groupUri);
        context.startActivity(groupSettingsIntent);
    }

    /**
     * Each call returns a new ImageFetcher, but all of them share the weakly held avatar cache.
     * The cache is created when missing or collected, with its memory cache sized at 0.125, one
     * eighth. Each fetcher shows default_avatar as its placeholder and has memoryCacheEnabled and
     * fadeIn turned off.
     */
    public static ImageFetcher createAvatarRequest(Activity context) {
        if (avatarCache == null || avatarCache.get() == null) {
            ImageCache.Config config = new ImageCache.Config();
            config.setMemCacheSizePercent(0.125f);
            avatarCache = new WeakReference<>(ImageCache.create(config, context));
        }
        ImageFetcher avatarRequest = new ImageFetcher(context, -1);
        avatarRequest.loadPlaceholderResource(R.drawable.default_avatar);
        avatarRequest.memoryCacheEnabled = false;
        avatarRequest.fadeIn = false;
        avatarRequest.setImageCache(avatarCache.get());
        return avatarRequest;
    }

    /**
     * Returns a future for the URI of the group's preferred chat. An empty groupUri completes it
     * with "" at once; otherwise a watched condition completes it once the chat list allows a
     * choice.
     */
    public static ListenableFuture<String> findGroupConversationUri(final String groupUri) {
        final SettableFuture<String> future = SettableFuture.create();
        if (TextUtils.isEmpty(groupUri)) {
            future.set("");
        } else {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    FilteredListBase<Chat> chats = Alaskaki.getUiModels().getGroupChats(groupUri);
                    // Returns false, leaving the watch pending, while isLoaded() reports true or
                    // the list has no items.
                    if (chats.isLoaded() || ((List) chats.getItems()).isEmpty()) {
                        return false;
                    }
                    // Prefer the active chat; wait while any chat is still undetermined.
                    String activeChatUri = "";
                    boolean pending = false;
                    // Any MAYBE chat marks the result pending, and each YES chat replaces the
                    // candidate, so with several YES chats the last one wins.
                    for (Chat chat : (List<Chat>) chats.getItems()) {
                        if (chat.status == TriState.MAYBE) {
                            pending = true;
                        } else if (chat.status == TriState.YES) {
                            activeChatUri = chat.uri;
                        }
                    }
                    // Traces: [YES, MAYBE] completes with the YES chat at once, [MAYBE, NO] keeps
                    // waiting, and [NO, NO] falls back to the first chat's URI.
                    if (TextUtils.isEmpty(activeChatUri)) {
                        if (pending) {
                            return false;
                        }
                        if (!((List) chats.getItems()).isEmpty()) {
                            activeChatUri = ((Chat) ((List) chats.getItems()).get(0)).uri;
                        }
                    }
                    // The future is set only on the path that returns true, so it is completed
                    // once.
                    future.set(activeChatUri);
                    return true;
                }
            });
        }
        return future;
    }

    /**
     * Opens picture comments right away with showComments set, and does nothing if context is null
     * or either URI is empty.
     */
    public static void openGroupPictureComments(Context context, String groupUri, String pictureUri) {
        if (context != null && !TextUtils.isEmpty(groupUri) && !TextUtils.isEmpty(pictureUri)) {
            Intent groupPictureComments = new Intent(context, GroupPictureCommentsActivity.class);
            groupPictureComments.putExtra("groupUri", groupUri);
            groupPictureComments.putExtra("pictureUri", pictureUri);
            groupPictureComments.putExtra("showComments", true);
            context.startActivity(groupPictureComments);
        }
    }

    public static void openGroupListComments(Context context, String groupUri, String listUri) {
        if (context != null && !TextUtils.isEmpty(groupUri) && !TextUtils.isEmpty(listUri)) {
            Intent groupListsComment = new Intent(context, GroupListsCommentActivity.class);
            groupListsComment.putExtra("groupUri", groupUri);
            groupListsComment.putExtra("listUri", listUri);
            context.startActivity(groupListsComment);
        }
    }

    /**
     * Both URIs must be non-empty. REORDER_TO_FRONT brings an existing instance of the activity
     * forward instead of stacking another.
     */
    public static void openGroupConversation(Context context, String groupUri, String groupConversationUri) {
        if (context != null && !TextUtils.isEmpty(groupUri) && !TextUtils.isEmpty(groupConversationUri)) {
            Intent groupConversationIntent = new Intent(context, GroupConversationActivity.class);
            groupConversationIntent.putExtra("groupUri", groupUri);
            groupConversationIntent.putExtra("groupConversationUri", groupConversationUri);
            // Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            groupConversationIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(groupConversationIntent);
        }
    }

    /**
     * Opens the screen an update points to once list and item existence are known. It needs a
     * context, groupUri, listUri and a non-null type, plus an itemUri unless the type is
     * ListCommentPost; otherwise nothing happens.
     */
    public static void openUpdateTarget(final Context context, final String groupUri, final String itemUri, final String listUri, final ActivityUpdate.ActivityUpdateType updateType) {
        if (context != null && !TextUtils.isEmpty(groupUri)) {
            if (updateType == ActivityUpdate.ActivityUpdateType.ListCommentPost || !TextUtils.isEmpty(itemUri)) {
                if (!TextUtils.isEmpty(listUri) && updateType != null) {
                    ConditionalMonitor.startWatching(new Condition() {
                        @Override
                        public final boolean test() throws ObservableException {
                            GroupListItemEntity item = Alaskaki.getUiModels().getGroupListItem(itemUri, listUri);
                            Alaskaki.getAppModel();
                            GroupListEntity list = Alaskaki.getUiModels().getGroupList(listUri, groupUri);
                            // Both lookups must leave MAYBE before a decision; the item is queried
                            // even for ListCommentPost, where itemUri may be empty.
                            boolean isLoading = item.exists == TriState.MAYBE || list.exists == TriState.MAYBE;
                            if (isLoading) {
                                return false;
                            }
                            // ListCommentPost opens list comments if the list exists. Change, new
                            // and completed types open the list's items screen if the item exists
                            // and is not deleted. Any other outcome, such as ListItemDeleted or a
                            // missing target, still returns true and ends the watch without
                            // opening anything.
                            if (updateType == ActivityUpdate.ActivityUpdateType.ListCommentPost && list.exists == TriState.YES) {
                                Intent groupListsCommentIntent = new Intent(context, GroupListsCommentActivity.class);
                                groupListsCommentIntent.putExtra("listUri", listUri);
                                groupListsCommentIntent.putExtra("groupUri", groupUri);
                                context.startActivity(groupListsCommentIntent);
                            } else if ((updateType == ActivityUpdate.ActivityUpdateType.ListItemChange || updateType == ActivityUpdate.ActivityUpdateType.ListItemNew || updateType == ActivityUpdate.ActivityUpdateType.ListItemCompleted) && item.exists == TriState.YES && !item.deleted) {
                                Intent groupListItemsIntent = new Intent(context, GroupListItemsActivity.class);
                                groupListItemsIntent.putExtra("listUri", listUri);
                                groupListItemsIntent.putExtra("listName", list.name);
                                groupListItemsIntent.putExtra("groupUri", groupUri);
                                context.startActivity(groupListItemsIntent);
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Only a null context is rejected; groupUri is passed on even when empty.
     */
    public static void openGroupProfile(Context context, String groupUri) {
        if (context != null) {
            Intent groupProfileIntent = new Intent(context, ViewGroupProfileActivity.class);
            groupProfileIntent.putExtra("groupUri", groupUri);
            // Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            groupProfileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(groupProfileIntent);
        }
    }

    /**
     * Unlike openGroupPictureComments, this waits until the picture is known and leaves out the
     * showComments extra. YES opens the screen, NO ends the watch quietly, and anything else keeps
     * it pending.
     */
    public static void openPictureCommentsIfAvailable(final Context context, final String groupUri, final String pictureUri) {
        if (context != null && !TextUtils.isEmpty(groupUri) && !TextUtils.isEmpty(pictureUri)) {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    Alaskaki.getAppModel();
                    GroupPictureEntity picture = Alaskaki.getUiModels().getGroupPicture(pictureUri, groupUri);
                    if (picture.exists == TriState.YES) {
                        Intent pictureCommentsIntent = new Intent(context, GroupPictureCommentsActivity.class);
                        pictureCommentsIntent.putExtra("groupUri", groupUri);
                        pictureCommentsIntent.putExtra("pictureUri", pictureUri);
                        context.startActivity(pictureCommentsIntent);
                        return true;
                    } else if (picture.exists == TriState.NO) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Waits for the upcoming-event lookup and opens details only for an event known to exist.
     */
    public static void openEventDetailsIfAvailable(final Context context, final String groupUri, final String eventUri) {
        if (context != null && !TextUtils.isEmpty(groupUri) && !TextUtils.isEmpty(eventUri)) {
            ConditionalMonitor.startWatching(new Condition() {
                @Override
                public final boolean test() throws ObservableException {
                    GroupEventsUpcomingEntity event = Alaskaki.getUiModels().getGroupEventUpcoming(eventUri, groupUri);
                    // found is false for NO as well, so a known denial ends the watch without
                    // opening anything; only an undetermined value keeps it pending.
                    boolean found = event.exists == TriState.YES;
                    if (!(found || event.exists == TriState.NO)) {
                        return false;
                    }
                    if (found) {
                        Intent eventDetailsIntent = new Intent(context, GroupEventDetailsActivity.class);
                        eventDetailsIntent.putExtra("groupUri", groupUri);
                        eventDetailsIntent.putExtra("eventUri", eventUri);
                        context.startActivity(eventDetailsIntent);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The same listener serves both buttons, so it has to tell cancel from delete by its which
     * argument (BUTTON_NEGATIVE or BUTTON_POSITIVE).
     */
    public static android.support.v7.app.AlertDialog createDeletePictureDialog(Activity context, DialogInterface.OnClickListener deletePicConfirmListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.BBMAppTheme_dialog).setTitle(R.string.groups_dialog_delete_picture_title);
        // Use the delete-picture layout as the dialog's custom view.
        builder.setView(R.layout.layout_delete_group_picture);
        return builder.setNegativeButton(R.string.cancel_narrowbutton, deletePicConfirmListener).setPositiveButton(R.string.delete, deletePicConfirmListener).create();
    }

    /**
     * Asks for a chat topic of at most 256 characters and, on save, starts StartGroupChatTask with
     * it. Because context is cast to Activity and FragmentActivity, any other Context throws
     * ClassCastException.
     */
    public static void showNewChatDialog(final Context context, final String groupUri) {
        if (context != null && !TextUtils.isEmpty(groupUri)) {
            Logger.warn("Group Start New Chat Clicked", context.getClass());
            final InputDialog dialog = InputDialog.getPositiveButton();
            dialog.setTitle(R.string.new_chat_topic);
            dialog.setHintRes(R.string.groups_chat_topic);
            dialog.maxLength = 256;
            dialog.setNegativeText(R.string.cancel);
            dialog.setPositiveText(R.string.save);
            dialog.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    // The dialog is dismissed first; the task then does the duplicate check and
                    // the request on its own.
                    dialogInterface.dismiss();
                    new StartGroupChatTask((Activity) context, groupUri, dialog.getInputText()).start();
                }
            };
            dialog.showDialog((android.support.v4.app.FragmentActivity) context);
        }
    }

    /**
     * Rejected takes precedence over pending, which takes precedence over the default; only the
     * rejected string takes groupName.
     */
    public static String getInvitationText(GroupInvitationSentEntity invitation, String groupName) {
        if (invitation.rejected) {
            return Alaskaki.getInstance().getString(R.string.invitation_rejected_invitee_not_protected_message, new Object[]{groupName});
        } else if (invitation.pending) {
            return Alaskaki.getInstance().getString(R.string.pending_invite_declined);
        } else {
            return Alaskaki.getInstance().getString(R.string.chat_participant_invited);
        }
    }

    /**
     * Prefixes uniqueId with a fixed conversation scheme and path; the id is neither checked nor
     * encoded.
     */
    public static String buildConversationUri(String uniqueId) {
        return "bbgpim://conversation/" + uniqueId;
    }

    /**
     * Builds the key by plain concatenation, so "g1" and "c2" give "g1c2". If either part is empty
     * it logs a warning and returns "".
     */
    public static String getGroupIgnoreNotificationKey(String groupUri, String conversationId) {
        if (TextUtils.isEmpty(groupUri) || TextUtils.isEmpty(conversationId)) {
            Logger.warn("invalid input in getGroupIgnoreNotificationKey: %s, %s", groupUri, conversationId);
            return "";
        }
        return groupUri + conversationId;
    }

    /**
     * Waits for the listAdd reply to a conversation-start request, identified by the cookie
     * StartGroupChatTask sent, and opens the result for the stored activity.
     */
    private static final class ListAddListener implements ConsumerListener {
        private final Activity activity;
        private final String cookie;

        public ListAddListener(Activity activity, String cookie) {
            this.activity = activity;
            this.cookie = cookie;
        }

        @Override
        public final void onMessage(com.norvanor.nativeservice.ServiceLayerMessage message) {
            if ("listAdd".equals(message.type)) {
                JSONObject payload = message.payload;
                try {
                    if (payload.has("cookie") && TextUtils.equals(payload.get("cookie").toString(), this.cookie)) {
                        // Detaches before parsing, so only the first matching reply is handled
                        // even if parsing then fails.
                        Alaskaki.getUiModels().globalCache.connection.removeConsumer(this);
                        // Uses the first element's uri and groupUri. An empty elements array makes
                        // get(0) throw JSONException, which is caught and logged.
                        JSONObject jsonObject = (JSONObject) payload.getJSONArray("elements").get(0);
                        String groupListUri = jsonObject.getString("uri");
                        GroupUtils.openGroupConversation(this.activity, jsonObject.getString("groupUri"), groupListUri);
                    }
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }

        /**
         * Nothing is done when the connection closes.
         */
        @Override
        public final void onClosed() {
        }
    }

    /**
     * Checks the group's conversations, then either reports a duplicate topic or sends a start
     * request. isSatisfied returns false while isLoaded() reports true, leaving the check pending.
     * Both other paths return true.
     */
    public static final class StartGroupChatTask extends ConditionalMonitor {
        private final Activity activity;
        private final String groupUri;
        /**
         * Model store captured once, when the task is built.
         */
        private final GroupStore store = Alaskaki.getUiModels();
        private final String topic;

        public StartGroupChatTask(Activity activity, String groupUri, String topic) {
            this.activity = activity;
            this.groupUri = groupUri;
            this.topic = topic;
        }

        @Override
        protected final boolean isSatisfied() throws ObservableException {
            ObservableList chats = this.store.queryGroupConversations();
            if (chats.isLoaded()) {
                return false;
            }
            for (Chat chat : (List<Chat>) chats.getItems()) {
                // A chat matches when both its groupUri and its name equal this task's; a match
                // shows a toast and sends no request.
                if (TextUtils.equals(chat.groupUri, this.groupUri) && TextUtils.equals(this.topic, chat.name)) {
                    UiUtils.showToast(this.activity, this.activity.getString(R.string.group_chat_exists));
                    return true;
                }
            }
            // A random UUID joined to the current time by "#"; the listener uses it to pick this
            // request's reply out of all listAdd messages.
            String cookie = UUID.randomUUID().toString() + "#" + System.currentTimeMillis();
            // Registered before the request is sent, so even a fast reply finds a consumer waiting
            // for it.
            this.store.globalCache.connection.addConsumer(new ListAddListener(this.activity, cookie));
            Alaskaki.getUiModels().sendRequest(new GroupService.Requests.GroupConversationStart(this.groupUri, this.topic).setCookie(cookie));
            Alaskaki.getEventTracker().startGroupChat();
            return true;
        }
    }
}
