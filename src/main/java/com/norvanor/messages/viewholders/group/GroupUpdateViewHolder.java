/*
 * Renders group activity updates as a card inside the bubble: picture comments, likes and caption
 * changes, and new calendar events. bindContent turns the message into an ActivityUpdate snapshot
 * and chooses which layout sections to show from the update type and from whether the picture or
 * event exists. It then wires a click listener that opens the matching detail screen and a
 * long-click listener that opens the context menu. createContentView must run first, because it
 * caches the layout pieces the other methods change. recycle cancels the image load, restores the
 * divider and lower layout, and clears the texts and the click listener before the holder is
 * reused.
 */
package com.norvanor.messages.viewholders.group;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.group.CalendarEvent;
import com.norvanor.group.GroupPictureEntity;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.messages.view.BBMGroupUpdateView;
import com.norvanor.models.ActivityUpdate;
import com.norvanor.models.ActivityUpdate.ActivityUpdateType;
import com.norvanor.ui.activities.ChatBubbleStyleProvider;
import com.norvanor.ui.messages.DecoratedGroupChat;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.TriState;
import com.norvanor.util.image.ImageFetcher;
import com.norvanor.util.image.ImageWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class GroupUpdateViewHolder extends BaseGroupMessageHolder {
    /**
     * Set from chat.groupUri on each bind and read by the click listener when a tap happens, so it
     * always holds the uri of the last bound chat.
     */
    String conversationId;
    private View divider;
    private final ImageFetcher imageLoader;
    private View lowerLayout;
    private LinearLayout subjectLayout;
    BBMGroupUpdateView updateView;
    private LinearLayout upperLayout;

    @Override
    public final View createContentView() {
        this.updateView = new BBMGroupUpdateView(getActivity());
        this.upperLayout = this.updateView.getUpperLayout();
        this.lowerLayout = this.updateView.getLowerLayout();
        this.divider = this.updateView.getDivider();
        this.subjectLayout = this.updateView.getSubjectLayout();
        return this.updateView;
    }

    @Override
    public final void bindContent(DecoratedGroupChat chat) {
        GroupMessage item = chat.groupChat;
        final ActivityUpdate update = GroupUtils.buildUpdateSnapshot(item);
        Resources res = getActivity().getResources();
        // A message whose visibility is MAYBE is skipped entirely: nothing is bound and no
        // listeners are set.
        if (item.visibility != TriState.MAYBE) {
            this.conversationId = chat.groupUri;
            // item.text first goes into both the subject and the comment as a default; the type
            // branches below hide or overwrite some of these views.
            this.updateView.getSubject().setLinkTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.chat_bubble_text_incoming));
            this.updateView.getSubject().setText(item.text);
            this.updateView.getSubtitle().setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), ChatBubbleStyleProvider.BubbleStyle.INCOMING.statusColor));
            this.updateView.getComment().setLinkTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.chat_bubble_text_incoming));
            this.updateView.getComment().setText(item.text);
            CalendarEvent event;
            int resId;
            // Only the three picture update types and CalendarEventNew reach the listener setup
            // after this switch. Every other type returns at default, and an early return inside a
            // case also leaves the listeners unset.
            switch (update.updateType) {
                case PictureCommentPost:
                case PictureLike:
                case PictureCaptionChange:
                    Alaskaki.getUiModels();
                    GroupPictureEntity picture = Alaskaki.getUiModels().getGroupPicture(update.pictureUri, this.conversationId);
                    // While the picture's existence is still MAYBE, binding stops here and no
                    // listeners are set.
                    if (picture.exists == TriState.MAYBE) {
                        return;
                    }
                    // For a missing picture, a caption change shows the not-available text and a
                    // comment or like shows the unavailable-comment text. Either text is drawn in
                    // the incoming highlight color, only the upper layout stays visible, and the
                    // method returns before the listeners are wired.
                    if (picture.exists == TriState.NO) {
                        resId = update.updateType == ActivityUpdateType.PictureCaptionChange ? R.string.group_conversation_picture_not_available : R.string.group_update_picture_comment_unavailable;
                        this.updateView.getComment().setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), ChatBubbleStyleProvider.BubbleStyle.INCOMING.highlightColor));
                        this.updateView.getComment().setText(resId);
                        this.upperLayout.setVisibility(View.VISIBLE);
                        this.lowerLayout.setVisibility(View.GONE);
                        this.divider.setVisibility(View.GONE);
                        return;
                    }
                    // For an existing picture, the subject text is hidden and the image is loaded
                    // from picturePath. The subtitle is built as HTML by GroupUtils.getUpdateText
                    // for the incoming bubble style.
                    this.subjectLayout.setVisibility(View.VISIBLE);
                    this.updateView.getSubject().setVisibility(View.GONE);
                    this.upperLayout.setVisibility(View.GONE);
                    String url = picture.picturePath;
                    this.imageLoader.loadImage(url, this.updateView.getImage());
                    this.updateView.getSubtitle().setText(Html.fromHtml(GroupUtils.getUpdateText(getActivity(), update, ChatBubbleStyleProvider.BubbleStyle.INCOMING)));
                    break;
                case CalendarEventNew:
                    event = Alaskaki.getUiModels().getGroupCalendarAppointment(update.appointmentUri, this.conversationId);
                    // Same early return as for pictures: an event whose existence is still MAYBE
                    // gets no content and no listeners.
                    if (event.exists == TriState.MAYBE) {
                        return;
                    }
                    this.subjectLayout.setVisibility(View.VISIBLE);
                    this.upperLayout.setVisibility(View.GONE);
                    this.updateView.getImage().setImageResource(R.drawable.bubble_events);
                    this.updateView.getSubtitle().setVisibility(View.VISIBLE);
                    Date now = new Date(System.currentTimeMillis());
                    // event.end is in seconds, so it is multiplied by 1000 to compare it with the
                    // current time in milliseconds; for example, an end of 90 becomes 90,000 ms.
                    Date eventDate = new Date(event.end * 1000L);
                    String subject = update.appointmentName;
                    // An empty appointment name hides the subject line instead of showing a blank
                    // row.
                    if (TextUtils.isEmpty(subject)) {
                        this.updateView.getSubject().setVisibility(View.GONE);
                    } else {
                        this.updateView.getSubject().setVisibility(View.VISIBLE);
                        this.updateView.getSubject().setText(subject);
                    }
                    // The deleted check comes before the past check, so a deleted event that has
                    // also ended reads as deleted. Only an event that still exists and ends after
                    // now gets its time range.
                    if (event.exists == TriState.NO) {
                        this.updateView.getSubtitle().setText(R.string.group_update_event_deleted);
                        break;
                    } else if (eventDate.before(now)) {
                        this.updateView.getSubtitle().setText(R.string.group_update_event_past);
                        break;
                    } else {
                        Activity activity = getActivity();
                        Object[] formatArgs = new Object[1];
                        // Start and end are converted from seconds to milliseconds. All-day events
                        // wrap formatAllDayRange in the all-day preview string, while other events
                        // use formatTimeRange directly.
                        formatArgs[0] = event.allDayEvent ? res.getString(R.string.group_event_all_day_feeds_preview, new Object[]{TimeFormatter.formatAllDayRange(getActivity(), TimeUnit.SECONDS.toMillis(event.start), TimeUnit.SECONDS.toMillis(event.end))}) : TimeFormatter.formatTimeRange(getActivity(), TimeUnit.SECONDS.toMillis(event.start), TimeUnit.SECONDS.toMillis(event.end));
                        this.updateView.getSubtitle().setHtmlText(activity.getString(R.string.group_update_message_appointment_add, formatArgs));
                        break;
                    }
                default:
                    return;
            }
            // The listener reads update and conversationId when the tap happens. Calendar types
            // open event details and picture types open the picture's comments; any other type is
            // only logged.
            this.updateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    switch (update.updateType) {
                        case CalendarEventNew:
                        case CalendarEventChange:
                            GroupUtils.openEventDetailsIfAvailable(GroupUpdateViewHolder.this.getActivity(), GroupUpdateViewHolder.this.conversationId, update.appointmentUri);
                            return;
                        case PictureCommentPost:
                        case PictureLike:
                        case PictureCaptionChange:
                        case PicturePost:
                            GroupUtils.openPictureCommentsIfAvailable(GroupUpdateViewHolder.this.getActivity(), GroupUpdateViewHolder.this.conversationId, update.pictureUri);
                            return;
                        default:
                            Logger.info("cannot start update activity, type is unknown", new Object[0]);
                            return;
                    }
                }
            });
            // A long press opens the activity's context menu for the whole update view. It reports
            // the event as consumed even when the view has no context.
            this.updateView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    if (v.getContext() != null) {
                        GroupUpdateViewHolder.this.getActivity().openContextMenu(GroupUpdateViewHolder.this.updateView);
                    }
                    return true;
                }
            });
        }
    }

    public GroupUpdateViewHolder(Activity activity, boolean isSent, ImageFetcher imageLoader) {
        super(activity, isSent, imageLoader);
        this.imageLoader = imageLoader;
    }

    @Override
    public final List<View> getViews() {
        return Collections.singletonList(this.bubble.container);
    }

    @Override
    public final void recycle() {
        // Pending image work is cancelled before the drawable is cleared, so an image requested
        // for the previous item is not shown in the reused view.
        ImageWorker.cancelWork(this.updateView.getImage());
        this.updateView.getImage().setImageDrawable(null);
        this.divider.setVisibility(View.VISIBLE);
        this.lowerLayout.setVisibility(View.VISIBLE);
        this.updateView.getSubject().setText(null);
        this.updateView.getSubtitle().setText(null);
        this.updateView.getComment().setText(null);
        // Only the click listener is removed; the long-click listener stays until the next
        // successful bind replaces it.
        this.updateView.setOnClickListener(null);
    }

    @Override
    public final boolean hidesMessageBody() {
        return true;
    }

    @Override
    public final List<TextView> getTextViews() {
        List<TextView> textViews = new ArrayList<>();
        textViews.add(this.updateView.getComment());
        textViews.add(this.updateView.getSubject());
        textViews.add(this.updateView.getSubtitle());
        return textViews;
    }
}
