/*
 * Represents one group update in the feed. Opening it waits on the group's data to decide which
 * screen to show, and its menu either opens the group profile or hides the group's updates. open
 * registers a Condition with ConditionalMonitor. Each test looks up the calendar event, list,
 * picture or member behind the update and returns false while the lookup answers MAYBE. Otherwise
 * it acts or shows a snackbar and returns true. The hide item sends a list change to the group
 * list with ignoreUpdatesForThisGroup set.
 */
package com.norvanor.bali.ui.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.ContactEntry;
import com.norvanor.group.Contact;
import com.norvanor.group.GroupStore.DefaultGroupListener;
import com.norvanor.group.FeedUpdate;
import com.norvanor.group.GroupSettings;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.GroupEventDetailsActivity;
import com.norvanor.ui.activities.GroupListItemsActivity;
import com.norvanor.ui.activities.ViewGroupProfileActivity;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class GroupFeedItem extends FeedItem {
    public final GroupSettings group;
    public final FeedUpdate update;

    public GroupFeedItem(FeedUpdate update, GroupSettings group) {
        super(FeedItemType.GROUP, update.timestamp);
        this.update = update;
        this.group = group;
    }

    @Override
    public final String getKey() {
        // The key combines group and update id; for example, group URI g with update id 7 gives
        // g#7, so equal update ids in two groups stay distinct.
        return group.uri + '#' + update.updateId;
    }

    @Override
    public final void open(final Activity activity) {
        ConditionalMonitor.startWatching(new Condition() {
            @Override
            public final boolean test() throws ObservableException {
                // Calendar updates: a deleted event and an event whose start has passed both show
                // the event-deleted snackbar. Only a future event opens its details.
                if (update.updateType == FeedUpdate.UpdateType.CalendarEventChange || update.updateType == FeedUpdate.UpdateType.CalendarEventNew) {
                    TriState eventExists;
                    Alaskaki.getAppModel();
                    eventExists = Alaskaki.getUiModels().getGroupCalendarAppointment(update.calendarAppointmentUri, group.uri).exists;
                    switch (eventExists) {
                        case MAYBE:
                            return false;
                        case NO:
                            UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.update_list_group_event_was_deleted), 0);
                            break;
                        case YES:
                            Alaskaki.getAppModel();
                            // start is in seconds and is scaled to milliseconds. For start 1000
                            // the comparison is 1000000 <= now, which holds for any current clock,
                            // so that event counts as gone.
                            if (Alaskaki.getUiModels().getGroupCalendarAppointment(update.calendarAppointmentUri, group.uri).start * 1000L <= System.currentTimeMillis()) {
                                UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.update_list_group_event_was_deleted), 0);
                            } else {
                                Intent intent = new Intent(activity, GroupEventDetailsActivity.class);
                                intent.putExtra("groupUri", group.uri);
                                intent.putExtra("eventUri", update.calendarAppointmentUri);
                                activity.startActivity(intent);
                            }
                            break;
                    }
                } else if ((update.updateType == FeedUpdate.UpdateType.ListCommentPost)
                        || (update.updateType == FeedUpdate.UpdateType.ListItemChange)
                        || (update.updateType == FeedUpdate.UpdateType.ListItemCompleted)
                        || (update.updateType == FeedUpdate.UpdateType.ListItemDeleted)
                        || (update.updateType == FeedUpdate.UpdateType.ListItemNew)) {
                    Alaskaki.getAppModel();
                    TriState tri;
                    // Here the lookup returns the list's existence as a TriState directly, whereas
                    // the other lookups read an exists field.
                    tri = Alaskaki.getUiModels().getGroupListField(update.groupListUri, group.uri);
                    switch (tri) {
                        case MAYBE:
                            return false;
                        case NO:
                            UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.update_list_group_list_was_deleted), 0);
                            break;
                        case YES:
                            // With an empty list URI nothing is opened, yet the test still returns
                            // true.
                            if (!StringUtils.isEmpty(update.groupListUri)) {
                                // Comment posts open the list's comments; other list changes open
                                // its items, with the update's name as the list name.
                                if (update.updateType == FeedUpdate.UpdateType.ListCommentPost) {
                                    GroupUtils.openGroupListComments(activity, group.uri, update.groupListUri);
                                } else {
                                    Intent intent = new Intent(activity, GroupListItemsActivity.class);
                                    intent.putExtra("groupUri", group.uri);
                                    intent.putExtra("listUri", update.groupListUri);
                                    intent.putExtra("listName", update.name);
                                    activity.startActivity(intent);
                                }
                            }
                    }
                } else if ((update.updateType == FeedUpdate.UpdateType.PictureCaptionChange)
                        || (update.updateType == FeedUpdate.UpdateType.PictureCommentPost)
                        || (update.updateType == FeedUpdate.UpdateType.PicturePost)
                        || (update.updateType == FeedUpdate.UpdateType.PictureLike)) {
                    TriState status;
                    Alaskaki.getAppModel();
                    status = Alaskaki.getUiModels().getGroupPicture(update.pictureUri, group.uri).exists;
                    switch (status) {
                        case MAYBE:
                            return false;
                        case NO:
                            UiUtils.showSnackbarWithDuration(activity, activity.getString(R.string.update_list_group_pic_was_deleted), 0);
                            break;
                        case YES:
                            GroupUtils.openGroupPictureComments(activity, group.uri, update.pictureUri);
                            // The fade-and-scale animation is applied right after the comments
                            // screen is started.
                            activity.overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
                            break;
                    }
                } else if (update.updateType == FeedUpdate.UpdateType.MemberJoined || update.updateType == FeedUpdate.UpdateType.MemberLeft) {
                    // Member updates: a visible contact is resolved by PIN to a user. A sharing
                    // user gets a chat, while an unknown PIN or a non-sharing user gets an invite
                    // by PIN and display name.
                    TriState personVisibility = TriState.MAYBE;
                    Alaskaki.getAppModel();
                    Contact contact = Alaskaki.getUiModels().getGroupContact(update.contactUri);
                    switch (contact.visibility) {
                        case YES:
                            ContactEntry contactEntry;
                            Alaskaki.getAppModel();
                            contactEntry = Alaskaki.getDataModel().getPinToUser(contact.pin);
                            switch (contactEntry.exists) {
                                case YES:
                                    Alaskaki.getAppModel();
                                    // shareState may itself be MAYBE, which the next switch treats
                                    // like a pending lookup and returns false.
                                    personVisibility = Alaskaki.getDataModel().getUser(contactEntry.userUri).shareState;
                                    break;
                                case NO:
                                    personVisibility = TriState.NO;
                                    break;
                                case MAYBE:
                                    return false;
                            }
                            switch (personVisibility) {
                                case YES:
                                    ChatLauncher.openChat(activity, contactEntry.userUri);
                                    break;
                                case NO:
                                    InviteHelper.openInviteWithPinAndName(activity, contact.pin, contact.displayName);
                                    break;
                                case MAYBE:
                                    return false;
                            }
                            break;
                        case MAYBE:
                            return false;
                        case NO:
                            // A contact that is not visible is only logged; the test still returns
                            // true.
                            Logger.info("Cannot find GroupContact with URI %s", update.contactUri);
                            break;
                    }
                }
                // Reached after any handled case and for update types not listed above, which do
                // nothing when opened.
                return true;
            }
        });
    }

    @Override
    public final Integer[] getMenuResIds() {
        // Unlike contact items, every group item offers the same menu.
        return new Integer[]{R.menu.actionmode_feed_list_group};
    }

    @Override
    public final String getTitle(Activity activity) {
        return update.name;
    }

    @Override
    public final void prepareMenu(Menu menu, Activity activity) {
    }

    @Override
    public final boolean onMenuItemClicked(int menuId, Activity activity) {
        switch (menuId) {
            case R.id.actionmode_feed_list_group_opengroup:
                Intent intent = new Intent(activity, ViewGroupProfileActivity.class);
                intent.putExtra("groupUri", group.uri);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.fade_and_scale_in, R.anim.fade_out);
                return true;
            case R.id.actionmode_feed_list_group_hide:
                try {
                    List<JSONObject> restrictionList = new LinkedList<JSONObject>();
                    JSONObject restriction = new JSONObject();
                    restriction.put("uri", group.uri);
                    // Marks the group so its updates are ignored; the change is sent to the group
                    // list through the UI models.
                    restriction.put("ignoreUpdatesForThisGroup", true);
                    restrictionList.add(restriction);
                    Alaskaki.getAppModel();
                    Alaskaki.getUiModels().sendRequest(DefaultGroupListener.requestListChange(restrictionList, "group"));
                    return true;
                } catch (JSONException exception) {
                    Logger.error(exception);
                    return true;
                }
            default:
                return false;
        }
    }

    @Override
    public final long toSeconds(long timestamp) {
        // Same conversion as for contact items: milliseconds are divided by 1000, so 2500 becomes
        // 2, and the result is made unique by UpdateItemHelper. This runs from the base
        // constructor before update and group are set.
        return UpdateItemHelper.nextUniqueId(timestamp / 1000);
    }

}
