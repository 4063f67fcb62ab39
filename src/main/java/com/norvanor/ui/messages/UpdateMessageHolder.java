/*
 * Renders a chat bubble for a group activity update about a picture, a calendar event or a list,
 * built from a snapshot of the message. createView must run first: it builds the bubble, inflates
 * the update layout, keeps its rows and sets a context-menu long press. bind looks up the target
 * through the UI models and stops early while a lookup is unresolved. It shows a retracted-style
 * notice when the target is gone, and otherwise fills the image, subject, subtitle and comment
 * rows and sets a click that opens the target. recycle restores the default visibilities and
 * clears text, image and click.
 */
package com.norvanor.ui.messages;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.group.CalendarEvent;
import com.norvanor.group.GroupListCommentEntity;
import com.norvanor.group.GroupListEntity;
import com.norvanor.group.GroupPictureCommentEntity;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageWorker;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class UpdateMessageHolder implements ItemBinder, BubbleViews {
    /**
     * Group id copied from the item in bind and read later by the click handler; it is not updated
     * when bind returns early on a MAYBE visibility.
     */
    String chatJid;
    /**
     * Divider inside the upper layer; showUnavailable and a missing list comment hide it, and
     * recycle shows it again.
     */
    private View bodyDivider;
    final Context context;
    private InlineImageTextView commentText;
    private final boolean incoming;
    private ImageView imageView;
    /**
     * Loads the picture for picture updates and is passed to bindSummary on the unavailable paths.
     */
    private final ImageFetcher imageLoader;
    /**
     * Hidden by showUnavailable and when a list comment is missing; recycle shows it again.
     */
    private View lowerLayer;
    private LinearLayout subjectLayout;
    /**
     * Passed to bindSummary only after an update has been drawn in full; the unavailable paths use
     * imageLoader instead.
     */
    private final ImageFetcher thumbnailLoader;
    private TextView subjectText;
    /**
     * Row holding the comment text and divider; it is visible for comment posts and unavailable
     * notices and hidden otherwise.
     */
    private LinearLayout upperLayer;
    private View rootView;
    private ChatBubbleHolder bubble;
    private InlineImageTextView subtitleText;

    @Override
    public final void bind(Object item, int pos) throws ObservableException {
        // The item must be a DecoratedGroupChat; any other type fails the cast.
        DecoratedGroupChat groupChat = (DecoratedGroupChat) item;
        GroupMessage message = groupChat.groupChat;
        // A message whose visibility is still MAYBE is skipped entirely, so this call draws
        // nothing and sets no click handler.
        if (message.visibility != TriState.MAYBE) {
            this.chatJid = groupChat.groupUri;
            // The click listener below captures this snapshot, so a click acts on the update as it
            // was at bind time.
            final ActivityUpdate update = GroupUtils.buildUpdateSnapshot(message);
            float scale = groupChat.scaleFactor.get().floatValue();
            Resources r = this.context.getResources();
            // The subject and comment get the message text style at the item's scale, while the
            // subtitle only takes the status color here.
            MessageViewHelper.setMessageTextSized(message, this.subjectText, groupChat.colors, scale);
            this.subtitleText.setTextColor(r.getColor(groupChat.colors.statusColor));
            MessageViewHelper.setMessageTextSized(message, this.commentText, groupChat.colors, scale);
            int i;
            boolean isGone;
            // Cases return early, without the thumbnail summary or click handler, when a lookup is
            // MAYBE or the target is gone. Other types, such as PicturePost and
            // CalendarEventChange, also reach the default and return, even though the click
            // handler lists them.
            switch (update.updateType) {
                case PictureCaptionChange:
                case PictureCommentPost:
                case PictureLike:
                    Alaskaki.getAppModel();
                    // The picture is looked up by its uri within the current group.
                    GroupPictureEntity picture = Alaskaki.getUiModels().getGroupPicture(update.pictureUri, this.chatJid);
                    // MAYBE means the lookup has not resolved, and returning leaves the view
                    // unfilled for this call.
                    if (picture.exists == TriState.MAYBE) {
                        return;
                    }
                    if (picture.exists == TriState.NO) {
                        this.bubble.bindSummary(groupChat, this.imageLoader);
                        // A missing picture shows the picture-unavailable text for a caption
                        // change and the comment-unavailable text for a comment post or a like.
                        if (update.updateType != ActivityUpdate.ActivityUpdateType.PictureCaptionChange) {
                            i = R.string.group_update_picture_comment_unavailable;
                        } else {
                            i = R.string.group_conversation_picture_not_available;
                        }
                        showUnavailable(groupChat, i);
                        return;
                    }
                    // Picture updates show the image row and
                    // hide the subject text.
                    this.subjectLayout.setVisibility(View.VISIBLE);
                    this.subjectText.setVisibility(View.GONE);
                    // Only a comment post shows the upper layer, with the comment fetched by its
                    // id and the picture uri; caption changes and likes hide that layer.
                    if (update.updateType == ActivityUpdate.ActivityUpdateType.PictureCommentPost) {
                        this.upperLayer.setVisibility(View.VISIBLE);
                        GroupPictureCommentEntity comment = Alaskaki.getUiModels().getGroupPictureComment(update.pictureCommentId, update.pictureUri);
                        this.commentText.setText(comment.message);
                    } else {
                        this.upperLayer.setVisibility(View.GONE);
                    }
                    // The picture loads through imageLoader, and recycle cancels that load with
                    // ImageWorker.
                    this.imageLoader.loadImage(picture.picturePath, this.imageView);
                    // The update text is HTML built with the item's colors, so it is parsed before
                    // display.
                    this.subtitleText.setText(Html.fromHtml(GroupUtils.getUpdateText(this.context, update, groupChat.colors)));
                    break;
                case CalendarEventNew:
                    this.subjectLayout.setVisibility(View.VISIBLE);
                    this.upperLayer.setVisibility(View.GONE);
                    // The events drawable is set before the lookup, so it stays on screen even
                    // when the method returns on a MAYBE event.
                    this.imageView.setImageResource(R.drawable.bubble_events);
                    CalendarEvent event = Alaskaki.getUiModels().getGroupCalendarAppointment(update.appointmentUri, this.chatJid);
                    if (event.exists == TriState.MAYBE) {
                        return;
                    }
                    this.subtitleText.setVisibility(View.VISIBLE);
                    Date now = new Date(System.currentTimeMillis());
                    // event.start holds seconds, and multiplying by 1000 gives the milliseconds
                    // Date expects: a start of 1000 becomes 1,000,000 ms.
                    Date start = new Date(event.start * 1000L);
                    String subjectText = update.appointmentName;
                    if (TextUtils.isEmpty(subjectText)) {
                        this.subjectText.setVisibility(View.GONE);
                    } else {
                        this.subjectText.setVisibility(View.VISIBLE);
                        this.subjectText.setText(subjectText);
                    }
                    // A deleted event is reported before the time check, so a deleted past event
                    // reads as deleted rather than past.
                    if (event.exists == TriState.NO) {
                        isGone = true;
                    } else {
                        isGone = false;
                    }
                    if (isGone) {
                        this.subtitleText.setText(R.string.group_update_event_deleted);
                        break;
                    }
                    // An event that starts before now is shown as past, and only a future start
                    // reaches the formatted time range.
                    if (start.before(now)) {
                        this.subtitleText.setText(R.string.group_update_event_past);
                        break;
                    }
                    String eventDetails;
                    // All-day events wrap the formatted day range in their own string, while timed
                    // events use the range text directly; both convert the stored seconds with
                    // TimeUnit.
                    if (event.allDayEvent) {
                        eventDetails = r.getString(R.string.group_event_all_day_feeds_preview, new Object[]{TimeFormatter.formatAllDayRange(this.context, TimeUnit.SECONDS.toMillis(event.end), TimeUnit.SECONDS.toMillis(event.start))});
                    } else {
                        eventDetails = TimeFormatter.formatTimeRange(this.context, TimeUnit.SECONDS.toMillis(event.end), TimeUnit.SECONDS.toMillis(event.start));
                    }
                    this.subtitleText.setHtmlText(this.context.getString(R.string.group_update_message_appointment_add, new Object[]{eventDetails}));
                    break;
                case ListItemNew:
                case ListCommentPost:
                    // The list is looked up by uri within the group, and MAYBE and NO are handled
                    // as for pictures.
                    GroupListEntity groupList = Alaskaki.getUiModels().getGroupList(update.listUri, this.chatJid);
                    if (groupList.exists == TriState.MAYBE) {
                        return;
                    }
                    if (groupList.exists == TriState.NO) {
                        this.bubble.bindSummary(groupChat, this.imageLoader);
                        // A missing list shows the comment-unavailable text for a comment post and
                        // the list-deleted text for a new item.
                        if (update.updateType == ActivityUpdate.ActivityUpdateType.ListCommentPost) {
                            i = R.string.group_update_list_comment_unavailable;
                        } else {
                            i = R.string.update_list_group_list_was_deleted;
                        }
                        showUnavailable(groupChat, i);
                        return;
                    }
                    this.subjectLayout.setVisibility(View.VISIBLE);
                    this.imageView.setImageResource(R.drawable.bubble_lists);
                    if (update.updateType == ActivityUpdate.ActivityUpdateType.ListCommentPost) {
                        boolean commentExists;
                        this.upperLayer.setVisibility(View.VISIBLE);
                        this.subjectText.setVisibility(View.GONE);
                        GroupListCommentEntity comment = Alaskaki.getUiModels().getGroupListComment(update.listCommentId, update.listUri);
                        // Only NO counts as missing here, so a MAYBE comment is treated as present
                        // and its message is shown.
                        if (comment.exists != TriState.NO) {
                            commentExists = true;
                        } else {
                            commentExists = false;
                        }
                        String commentBody;
                        if (commentExists) {
                            commentBody = comment.message;
                        } else {
                            commentBody = r.getString(R.string.group_update_list_comment_unavailable);
                        }
                        this.commentText.setText(commentBody);
                        // 0 and 8 are View.VISIBLE and View.GONE, so a missing comment hides the
                        // lower layer and divider and leaves only the unavailable text.
                        if (commentExists) {
                            i = 0;
                        } else {
                            i = 8;
                        }
                        this.lowerLayer.setVisibility(i);
                        if (commentExists) {
                            i = 0;
                        } else {
                            i = 8;
                        }
                        this.bodyDivider.setVisibility(i);
                    } else {
                        this.upperLayer.setVisibility(View.GONE);
                        this.subjectText.setVisibility(View.VISIBLE);
                        // An empty item name leaves the subject text unchanged.
                        if (!TextUtils.isEmpty(update.listItemName)) {
                            this.subjectText.setText(update.listItemName);
                        }
                    }
                    this.subtitleText.setHtmlText(GroupUtils.getUpdateText(this.context, update, groupChat.colors));
                    this.subtitleText.setVisibility(View.VISIBLE);
                    break;
                default:
                    return;
            }
            // Reached only after a case has drawn fully; the summary uses the thumbnail loader,
            // and then the click handler is attached.
            this.bubble.bindSummary(groupChat, this.thumbnailLoader);
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Picture types open the picture comments, event types open the event details,
                    // list types open the list target, and any other type is only logged.
                    switch (update.updateType) {
                        case PictureCaptionChange:
                        case PictureCommentPost:
                        case PictureLike:
                        case PicturePost:
                            GroupUtils.openPictureCommentsIfAvailable(UpdateMessageHolder.this.context, UpdateMessageHolder.this.chatJid, update.pictureUri);
                            return;
                        case CalendarEventNew:
                        case CalendarEventChange:
                            GroupUtils.openEventDetailsIfAvailable(UpdateMessageHolder.this.context, UpdateMessageHolder.this.chatJid, update.appointmentUri);
                            return;
                        case ListItemNew:
                        case ListCommentPost:
                            GroupUtils.openUpdateTarget(UpdateMessageHolder.this.context, UpdateMessageHolder.this.chatJid, update.listItemId, update.listUri, update.updateType);
                            return;
                        default:
                            Logger.info("cannot start update activity, type is unknown", new Object[0]);
                            return;
                    }
                }
            });
        }
    }

    /**
     * The long press opens a context menu only when context is an Activity; with any other context
     * the long press returns false.
     */
    public UpdateMessageHolder(Context context, boolean incoming, ImageFetcher imageLoader, ImageFetcher thumbnailLoader) {
        this.context = context;
        this.incoming = incoming;
        this.imageLoader = imageLoader;
        this.thumbnailLoader = thumbnailLoader;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        if (this.incoming) {
            this.bubble = new ChatBubbleHolder.IncomingBubbleHolder(inflater, parent);
        } else {
            this.bubble = new ChatBubbleHolder.OutgoingBubbleHolder(inflater, parent);
        }
        this.rootView = this.bubble.inflateContent(inflater, R.layout.chat_bubble_update);
        this.upperLayer = (LinearLayout) this.rootView.findViewById(R.id.chat_update_bubble_upper_layer);
        this.bodyDivider = this.upperLayer.findViewById(R.id.message_body_divider);
        this.lowerLayer = this.rootView.findViewById(R.id.chat_update_bubble_lower_layer);
        this.subjectLayout = (LinearLayout) this.rootView.findViewById(R.id.chat_update_bubble_subject_layout);
        this.imageView = (ImageView) this.rootView.findViewById(R.id.chat_update_bubble_imageView);
        this.subjectText = (TextView) this.rootView.findViewById(R.id.chat_update_bubble_subject);
        this.subtitleText = (InlineImageTextView) this.rootView.findViewById(R.id.chat_update_bubble_subtitle);
        this.commentText = (InlineImageTextView) this.rootView.findViewById(R.id.chat_update_bubble_comment_textview);
        // The divider starts visible, and recycle restores it after showUnavailable or a missing
        // list comment hides it.
        this.rootView.findViewById(R.id.message_body_divider).setVisibility(View.VISIBLE);
        this.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                // Returns false, leaving the press unhandled, for a null or detached view or a
                // non-Activity context; otherwise it opens the activity's context menu for this
                // view.
                if (v == null || !ViewCompat.isAttachedToWindow(v) || !(UpdateMessageHolder.this.context instanceof Activity)) {
                    return false;
                }
                ((Activity) UpdateMessageHolder.this.context).openContextMenu(v);
                return true;
            }
        });
        return this.bubble.getRootView();
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.rootView);
    }

    @Override
    public final void recycle() {
        this.bubble.clear();
        // Cancels any pending image load before clearing, so an old picture cannot land in the
        // reused view.
        ImageWorker.cancelWork(this.imageView);
        this.imageView.setImageDrawable(null);
        // Restores the rows that showUnavailable or a missing list comment may hide; subjectLayout
        // and upperLayer are left for the next bind to set.
        this.bodyDivider.setVisibility(View.VISIBLE);
        this.lowerLayer.setVisibility(View.VISIBLE);
        this.subjectText.setText(null);
        this.subtitleText.setText(null);
        this.commentText.setText(null);
        // Removing the click handler keeps a view that bind leaves unfilled from opening the
        // previous item's target.
        this.rootView.setOnClickListener(null);
    }

    // Shows a retracted-style notice in place of an item that no longer exists.
    private void showUnavailable(DecoratedGroupChat decorated, int resourceId) {
        // The retracted icon is set only when the bubble has a status icon view, and the notice
        // text uses the highlight color at the item's scale.
        float scale = decorated.scaleFactor.get().floatValue();
        ImageView statusIcon = this.bubble.statusIcon;
        if (statusIcon != null) {
            MessageViewHelper.setIconWithSize(statusIcon, scale, MessageViewHelper.MessageIcon.MESSAGE_ICON_RETRACTED);
        }
        this.commentText.setTextColor(this.context.getResources().getColor(decorated.colors.highlightColor));
        MessageViewHelper.setTextSizeScaled(this.commentText, scale);
        // resourceId is a string resource shown in the upper layer, while the lower layer and
        // divider are hidden.
        this.commentText.setText(resourceId);
        this.upperLayer.setVisibility(View.VISIBLE);
        this.lowerLayer.setVisibility(View.GONE);
        this.bodyDivider.setVisibility(View.GONE);
    }
}
