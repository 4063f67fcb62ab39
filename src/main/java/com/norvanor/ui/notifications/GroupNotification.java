/*
 * Builds the notification item for one group conversation. The constructor keeps the conversation
 * snapshot. isSatisfied then loads the latest message, the group, the sender, the sender's
 * presence profile and, for photos, the picture from the UI models. It returns false while any of
 * these is still MAYBE; otherwise it has the GroupNotificationManager either discard or activate
 * the item. The title, subtitle, avatar and intent getters read the fields that isSatisfied fills
 * in, so they rely on it having completed first; until then message and group are null. Picture
 * posts and comments get a picture-specific title, subtitle and avatar, while other messages use
 * the group name and chat text.
 */
package com.norvanor.ui.notifications;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupMessage.MessageType;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.models.ActivityUpdate.ActivityUpdateType;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.receiver.NotificationActionReceiver;
import com.norvanor.ui.activities.GroupConversationActivity;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.notifications.BbmNotificationManager.NotificationItem;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageUtil;

final class GroupNotification extends ConditionalMonitor implements NotificationItem {
    private Contact user;
    private com.norvanor.group.Chat groupConversation;
    private com.norvanor.group.GroupSettings group;
    private com.norvanor.group.GroupMessage message;
    /**
     * Assigned only in the Photo branch of isSatisfied, for messages that carry a pictureUri; it
     * stays null otherwise.
     */
    private GroupPictureEntity picture;
    private final GroupNotificationManager manager;
    /**
     * Presence profile of the sender, which is absent until isSatisfied loads it; the subtitle
     * names the sender through it only when it is present.
     */
    private com.google.common.base.Optional<UserProfile> currentUser = com.google.common.base.Optional.absent();

    public GroupNotification(GroupNotificationManager manager, com.norvanor.group.Chat groupConversation) {
        this.manager = manager;
        this.groupConversation = groupConversation;
    }

    @Override
    public final String getTitle() {
        // An Update message with a non-empty update string is parsed into an ActivityUpdate. Only
        // PictureCommentPost changes the title; every other update type falls through to the chat
        // title below.
        if (this.message.type == MessageType.Update && this.message.update.length() > 0) {
            ActivityUpdate update = GroupUtils.buildUpdateSnapshot(this.message);
            if (update.updateType == ActivityUpdateType.PictureCommentPost) {
                return Alaskaki.getInstance().getResources().getString(R.string.notification_group_picture_username_group_format, new Object[]{Alaskaki.getInstance().getResources().getString(R.string.notification_group_picture), this.group.name});
            }
        }
        // Photo messages share the picture title with picture comments: the picture label and the
        // group name fill the same format.
        if (this.message.type == MessageType.Photo) {
            return Alaskaki.getInstance().getResources().getString(R.string.notification_group_picture_username_group_format, new Object[]{Alaskaki.getInstance().getResources().getString(R.string.notification_group_picture), this.group.name});
        }
        // The group's default chat is titled by the bare group name. Otherwise the group name is
        // formatted together with the chat's subject.
        if (this.groupConversation.groupDefault) {
            return this.group.name;
        }
        return Alaskaki.getInstance().getResources().getString(R.string.chats_group_chat_item_title, new Object[]{this.group.name, this.groupConversation.subject});
    }

    @Override
    public final String getSubtitle() {
        if (this.message.type == MessageType.Update && this.message.update.length() > 0) {
            ActivityUpdate update = GroupUtils.buildUpdateSnapshot(this.message);
            if (update.updateType == ActivityUpdateType.PictureCommentPost) {
                String userName = null;
                // The contact's name is used only when the presence profile exists and its
                // shareState is YES. Otherwise, or when that name comes back empty, the name
                // carried inside the update is tried.
                if (this.currentUser.isPresent() && this.currentUser.get().shareState == TriState.YES) {
                    userName = ConversationText.getContactName(this.currentUser, this.user);
                }
                if (TextUtils.isEmpty(userName)) {
                    userName = update.contactName;
                }
                // With no name from either source, a generic picture-comment text that names
                // nobody is shown.
                if (TextUtils.isEmpty(userName)) {
                    return Alaskaki.getInstance().getResources().getString(R.string.group_update_message_picture_comment_post);
                }
                return Alaskaki.getInstance().getResources().getString(R.string.notification_group_picture_comment, new Object[]{userName});
            }
        }
        if (this.message.type == MessageType.Photo) {
            // Photo messages name the sender through the presence profile when it was loaded, and
            // fall back to the contact's displayName when it is absent.
            return this.currentUser.isPresent() ? Alaskaki.getInstance().getResources().getString(R.string.notification_group_picture_updated, new Object[]{ConversationText.getContactName(this.currentUser, this.user)}) : Alaskaki.getInstance().getResources().getString(R.string.notification_group_picture_updated, new Object[]{this.user.displayName});
        } else {
            // All other messages, including updates of other types, take their text from
            // GroupUtils using the message and the conversation's latestMessage.
            return GroupUtils.getMessageNotificationText(Alaskaki.getInstance(), this.message, this.groupConversation.latestMessage);
        }
    }

    @Override
    public final int getIconRes() {
        return -1;
    }

    @Override
    public final int getFlags() {
        return 4;
    }

    @Override
    public final Bitmap getAvatar() {
        Bitmap bitmap = null;
        // Same PictureCommentPost test as in getTitle. The short-circuit keeps buildUpdateSnapshot
        // from running for non-Update messages or an empty update string.
        boolean updatePictureComment = this.message.type == MessageType.Update && this.message.update.length() > 0 && GroupUtils.buildUpdateSnapshot(this.message).updateType == ActivityUpdateType.PictureCommentPost;
        if (this.message.type == MessageType.Photo || updatePictureComment) {
            // The picture is decoded at large-icon size only when it exists, is known to be YES,
            // and low-quality images are off. Any other case, or a failed decode, ends on the
            // default avatar.
            if (!(this.picture == null || this.picture.exists != TriState.YES || ImageUtil.isLowQualityEnabled())) {
                bitmap = ImageFetcher.decodeBitmap(this.picture.uri, (int) Alaskaki.getInstance().getResources().getDimension(android.R.dimen.notification_large_icon_width), (int) Alaskaki.getInstance().getResources().getDimension(android.R.dimen.notification_large_icon_height));
            }
            if (bitmap == null) {
                return BitmapFactory.decodeResource(Alaskaki.getInstance().getResources(), R.drawable.default_avatar);
            }
            return bitmap;
        }
        int iconWidth;
        int iconHeight;
        Resources res = Alaskaki.getInstance().getResources();
        // Without a custom icon, the built-in group icon is looked up in the group_icons array by
        // the group's icon index.
        if (this.group.customIcon.isEmpty()) {
            TypedArray icons = res.obtainTypedArray(R.array.group_icons);
            Drawable icon = icons.getDrawable((int) this.group.icon);
            // The TypedArray is recycled as soon as the drawable has been taken from it; the
            // drawable itself stays usable.
            icons.recycle();
            // Bitmap drawables are scaled straight to the large-icon size. Other drawables are
            // rendered onto a new bitmap below.
            if (icon instanceof BitmapDrawable) {
                return Bitmap.createScaledBitmap(((BitmapDrawable) icon).getBitmap(), (int) res.getDimension(android.R.dimen.notification_large_icon_width), (int) res.getDimension(android.R.dimen.notification_large_icon_height), false);
            }
            if (icon == null) {
                return null;
            }
            iconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
            iconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            // A non-bitmap drawable (e.g. a vector or shape) is drawn onto a blank ARGB_8888
            // bitmap of large-icon size, with its bounds stretched over the whole canvas.
            Bitmap defaultExport = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultExport);
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
            return defaultExport;
        } else {
            iconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
            iconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
            // A custom icon is decoded from its stored location at the same large-icon width and
            // height.
            return ImageFetcher.decodeBitmap(this.group.customIcon, iconWidth, iconHeight);
        }
    }

    @Override
    public final Long getTimestamp() {
        // The stored timestamp is treated as seconds and scaled to milliseconds, e.g. 1700 becomes
        // 1700000.
        return Long.valueOf(this.groupConversation.timestamp * 1000L);
    }

    @Override
    public final PendingIntent getContentIntent() {
        Alaskaki app = Alaskaki.getInstance();
        String groupUri = this.groupConversation.groupUri;
        String conversationUri = this.groupConversation.uri;
        // Without the app instance or either URI no intent can be built, so the notification gets
        // no content intent.
        if (app == null || TextUtils.isEmpty(groupUri) || TextUtils.isEmpty(conversationUri)) {
            return null;
        }
        Intent fragmentIntent = new Intent(app, GroupConversationActivity.class);
        fragmentIntent.putExtra("groupConversationUri", conversationUri);
        fragmentIntent.putExtra("groupUri", groupUri);
        fragmentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The back stack puts MainActivity, switched to the chats section, under the group
        // conversation, so Back from the chat lands on the chats list.
        Intent sectionIntent = new Intent(app, MainActivity.class);
        sectionIntent.putExtra("active_section", R.id.slide_menu_item_main_chats);
        sectionIntent.setAction("com.norvanor.ui.activities.action.SECTION_CHANGED");
        sectionIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(app);
        stackBuilder.addNextIntent(sectionIntent);
        stackBuilder.addNextIntent(fragmentIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT: a later call for another group matches the same
        // PendingIntent and replaces its extras.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public final PendingIntent getExpandedIntent() {
        Alaskaki app = Alaskaki.getInstance();
        String groupUri = this.groupConversation.groupUri;
        String conversationUri = this.groupConversation.uri;
        if (app == null || TextUtils.isEmpty(groupUri) || TextUtils.isEmpty(conversationUri)) {
            return null;
        }
        // The expanded intent is a broadcast to NotificationActionReceiver that carries the
        // conversation URI and marks it as a group chat.
        Intent intent = new Intent(app, NotificationActionReceiver.class);
        intent.putExtra("conversation_uri", conversationUri);
        intent.putExtra("is_group_chat", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The fixed request code 100 with FLAG_CANCEL_CURRENT cancels any earlier matching
        // PendingIntent before the new one is created, so only the latest conversation's extras
        // are delivered.
        return PendingIntent.getBroadcast(app, 100, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    @Override
    public final NotificationAlert getAlert() {
        return null;
    }

    @Override
    protected final boolean isSatisfied() {
        // The message key combines the last path segment of the conversation URI with
        // lastMessageId parsed as a long. A non-numeric id makes parseLong throw
        // NumberFormatException.
        this.message = Alaskaki.getUiModels().getGroupMessage(BbmdsModel.buildMessageKey(ConversationText.lastPathSegment(this.groupConversation.uri), Long.parseLong(this.groupConversation.lastMessageId)));
        this.group = Alaskaki.getUiModels().getGroup(this.groupConversation.groupUri);
        // MAYBE means the model has not resolved yet. Returning false leaves the decision open;
        // every true return below comes after a discard or an activate.
        if (this.group.visibility == TriState.MAYBE || this.message.visibility == TriState.MAYBE) {
            return false;
        }
        this.user = Alaskaki.getUiModels().getGroupContact(this.message.senderUri);
        if (this.user.visibility == TriState.MAYBE) {
            return false;
        }
        // The presence profile may be absent. Only a profile that is present but still MAYBE
        // delays the decision.
        this.currentUser = ConversationText.loadContactForPresence(this.user);
        if (this.currentUser.isPresent() && this.currentUser.get().shareState == TriState.MAYBE) {
            return false;
        }
        // Messages the user sent never notify: the conversation is removed from both of the
        // manager's maps.
        if (!this.message.incoming) {
            this.manager.discard(this.groupConversation.uri);
            return true;
        } else if (this.message.type == MessageType.Update && this.message.update.length() > 0) {
            ActivityUpdate update = GroupUtils.buildUpdateSnapshot(this.message);
            // Each update type has its own ignore key, built from the group, picture or list URI
            // plus a section name. When that key equals the value the manager received through
            // onRead, the update is discarded. Unlisted types, and keys that don't match, fall
            // through to the group-wide check at the end.
            switch (update.updateType) {
                case PicturePost:
                    if (this.manager.isCurrentUser(GroupUtils.getGroupIgnoreNotificationKey(this.group.uri, "groupPictureList"))) {
                        this.manager.discard(this.groupConversation.uri);
                        return true;
                    }
                    break;
                case PictureLike:
                case PictureCaptionChange:
                case PictureCommentPost:
                    if (this.manager.isCurrentUser(GroupUtils.getGroupIgnoreNotificationKey(update.pictureUri, "groupPictureUri"))) {
                        this.manager.discard(this.groupConversation.uri);
                        return true;
                    }
                    break;
                case ListItemNew:
                case ListItemChange:
                case ListItemCompleted:
                case ListItemDeleted:
                    if (this.manager.isCurrentUser(GroupUtils.getGroupIgnoreNotificationKey(update.listUri, "groupLists"))) {
                        this.manager.discard(this.groupConversation.uri);
                        return true;
                    }
                    break;
                case ListCommentPost:
                    if (this.manager.isCurrentUser(GroupUtils.getGroupIgnoreNotificationKey(update.listUri, "groupListComments"))) {
                        this.manager.discard(this.groupConversation.uri);
                        return true;
                    }
                    break;
                case CalendarEventNew:
                case CalendarEventChange:
                    if (this.manager.isCurrentUser(GroupUtils.getGroupIgnoreNotificationKey(this.group.uri, "groupEvents"))) {
                        this.manager.discard(this.groupConversation.uri);
                        return true;
                    }
                    break;
            }
        } else if (this.message.type == MessageType.Photo && !TextUtils.isEmpty(this.message.pictureUri)) {
            // Photo messages load the picture entity and wait until its existence is resolved.
            // They are then checked against the group picture list key, just like PicturePost
            // updates.
            this.picture = Alaskaki.getUiModels().getGroupPicture(this.message.pictureUri, this.group.uri);
            if (this.picture.exists == TriState.MAYBE) {
                return false;
            }
            if (this.manager.isCurrentUser(GroupUtils.getGroupIgnoreNotificationKey(this.group.uri, "groupPictureList"))) {
                this.manager.discard(this.groupConversation.uri);
                return true;
            }
        } else if (this.message.type != MessageType.Update && TextUtils.isEmpty(this.groupConversation.latestMessage)) {
            this.manager.discard(this.groupConversation.uri);
            return true;
        }
        // A message that passes every check above is activated only when the group allows chat
        // messages to appear in the message app; otherwise it is discarded.
        if (!this.group.showChatMessagesInMessageApp) {
            this.manager.discard(this.groupConversation.uri);
            return true;
        } else {
            this.manager.activate(this.groupConversation.uri);
            return true;
        }
    }
}
