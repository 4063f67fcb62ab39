/*
 * Represents one contact's recent update in the feed and turns user actions on it into navigation
 * or blocking requests. Opening depends on whether the update belongs to the local user: own
 * updates lead to the profile or policy screen, while other updates open a chat. The hide menu
 * item builds a radio dialog. Its positive button sends a userBlockedItem list-add request, built
 * by buildBlockedItems either from all five tracked types or from the one type mapped by
 * toActivityType. It then shows a snackbar whose text comes from getHiddenUpdatesText. Sort time
 * is derived from the update's timestamp through the base constructor.
 */
package com.norvanor.bali.ui.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.chat.ActivityItem;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.ActivityItem.ActivityType;
import com.norvanor.chat.BbmdsModel.DefaultModel;
import com.norvanor.chat.FeedMessage;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.feeds.FeedsConfig;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.PolicyChangeActivity;
import com.norvanor.ui.activities.ViewProfileActivity;
import com.norvanor.ui.dialogs.CustomRadioInfoDialog;
import com.norvanor.util.ChatLauncher;
import com.norvanor.util.Passphrases;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingFormatArgumentException;

import org.json.JSONObject;

public class ContactFeedItem extends FeedItem {
    public final FeedMessage update;
    public final UserProfile contact;

    /**
     * Activity types blocked together when the user chooses to hide all updates. buildBlockedItems
     * emits one entry per element, so five entries in this order.
     */
    private final List<ActivityItem.ActivityType> updateTypes = new ArrayList<>(Arrays.asList(
            ActivityType.RecentUpdatePersonalMessage,
            ActivityType.RecentUpdateAvatar,
            ActivityType.RecentUpdateDisplayName,
            ActivityType.NowPlaying,
            ActivityType.SharedPhoto));

    /**
     * The base constructor runs before update and contact are assigned, and it may call toSeconds,
     * so toSeconds must not touch instance fields.
     */
    public ContactFeedItem(FeedMessage update, UserProfile contact) {
        super(FeedItemType.CONTACT, update.timestamp);
        this.update = update;
        this.contact = contact;
    }

    @Override
    public final String getKey() {
        return update.id;
    }

    @Override
    public final void open(Activity activity) {
        // Compares the local user's URI with the update's author. TextUtils.equals treats two
        // nulls as equal, so a missing local URI and a missing author URI take the own-update
        // branch.
        if (TextUtils.equals(Alaskaki.getDataModel().getLocalUri(), update.userUri)) {
            // A protected own update opens the policy screen only while its protected state is in
            // protection mode, and passes that state as a string extra. Any other own update opens
            // the local profile without a user URI.
            if (FeedMessage.ContentType.Protected == update.contentType && Passphrases.isProtectionMode(update.protectedState)) {
                Intent intent = new Intent(activity, PolicyChangeActivity.class);
                intent.putExtra("protected_state", update.protectedState.toString());
                activity.startActivity(intent);
            } else {
                activity.startActivity(new Intent(activity, ViewProfileActivity.class));
            }
        } else {
            // New-contact updates open a plain chat. Every other content type opens the chat with
            // a referenced-recent-update context type and the update id.
            switch (update.contentType) {
                case NewContact:
                    ChatLauncher.openChat(activity, update.userUri);
                    break;
                default:
                    ChatLauncher.openChat(activity, update.userUri, null, null, ApiClient.Requests.TextMessageWithContext.Type.ReferencedBbmRecentUpdate.toString(), update.id, null, null, 0);
                    break;
            }
        }
    }

    @Override
    public final Integer[] getMenuResIds() {
        // There is no action menu for protected updates or for the local user's own entry. This
        // checks contact.uri, which must be non-null here, while open checks update.userUri.
        return FeedMessage.ContentType.Protected == update.contentType || contact.uri.equals(Alaskaki.getDataModel().getLocalUri()) ? null : new Integer[]{R.menu.actionmode_feed_list_contact};
    }

    @Override
    public final String getTitle(Activity activity) {
        return ConversationText.rawName(contact);
    }

    @Override
    public final void prepareMenu(Menu menu, Activity activity) {
    }

    @Override
    public final boolean onMenuItemClicked(int menuItemId, Activity activity) {
        // Returns true for the three contact menu ids handled here and false for any other id.
        switch (menuItemId) {
            case R.id.actionmode_feed_list_contact_openchat:
                ChatLauncher.openChat(activity, update.userUri);
                return true;
            case R.id.actionmode_feed_list_contact_viewprofile:
                Intent intent = new Intent(activity, ViewProfileActivity.class);
                // The profile screen gets the author's URI here, whereas open starts it without
                // one for the local user's own updates.
                intent.putExtra("user_uri", update.userUri);
                activity.startActivity(intent);
                return true;
            case R.id.actionmode_feed_list_contact_hide:
                // The first option offers hiding all updates, the info line names the contact, and
                // the second option is given a type-specific label below.
                final CustomRadioInfoDialog dialog = CustomRadioInfoDialog.getPositiveButton();
                dialog.setFirstText(activity.getString(R.string.update_list_dialog_contact_hide_updates));
                dialog.setNegativeText(R.string.cancel_narrowbutton);
                dialog.setSecondText(activity.getString(R.string.ok));
                dialog.setInfoText(String.format(activity.getString(R.string.update_list_dialog_contact_display_name), ConversationText.rawName(contact)));
                dialog.setFirstText(Alaskaki.getInstance().getString(R.string.update_list_dialog_contact_all_updates));
                // NewContact updates skip the switch, so no type-specific second label is set for
                // them. Content types not listed get an empty label.
                if (update.contentType != FeedMessage.ContentType.NewContact) {
                    switch (update.contentType) {
                        case SharedPhoto: {
                            dialog.setSecondText(activity.getString(R.string.update_list_dialog_contact_hide_shared_photo_updates));
                            break;
                        }
                        case PersonalMessage: {
                            dialog.setSecondText(activity.getString(R.string.update_list_dialog_contact_hide_status_updates));
                            break;
                        }
                        case Avatar: {
                            dialog.setSecondText(activity.getString(R.string.update_list_dialog_contact_hide_display_pic_updates));
                            break;
                        }
                        case DisplayName: {
                            dialog.setSecondText(activity.getString(R.string.update_list_dialog_contact_hide_display_name_updates));
                            break;
                        }
                        case NowPlayingMessage: {
                            dialog.setSecondText(activity.getString(R.string.update_list_dialog_contact_hide_music_updates));
                            break;
                        }
                        default: {
                            dialog.setSecondText("");
                        }
                    }
                }
                dialog.positiveListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        Logger.info("createBlockUpdatesDialog RightButton Clicked", ContactFeedItem.class);
                        String activityName;
                        // All updates are hidden only when the first radio button exists and is
                        // checked. Otherwise only the update's own type is blocked.
                        boolean allUpdates = dialog.firstButton != null && dialog.firstButton.isChecked();
                        Alaskaki.getAppModel();
                        // Sends a list add to the userBlockedItem list. For a NewContact update
                        // without the all-updates choice, toActivityType yields Unspecified, so
                        // the single entry carries that type.
                        Alaskaki.getDataModel().sendRequest(
                                DefaultModel.requestListAdd(buildBlockedItems(allUpdates, toActivityType(update.contentType), update.userUri), "userBlockedItem")
                        );

                        // The confirmation text embeds the contact's name. If formatting throws
                        // MissingFormatArgumentException, the same text is built again with an
                        // empty name before the snackbar is shown.
                        try {
                            if (allUpdates) {
                                activityName = String.format(activity.getString(R.string.update_list_dialog_contact_updates_hidden), activity.getString(R.string.update_list_dialog_contact_updates), ConversationText.rawName(contact));
                            } else {
                                activityName = getHiddenUpdatesText(activity, update.contentType, ConversationText.rawName(contact));
                            }
                        } catch (MissingFormatArgumentException argumentException) {
                            Logger.info("Argument exception in name" + argumentException);
                            if (allUpdates) {
                                activityName = String.format(activity.getString(R.string.update_list_dialog_contact_updates_hidden), activity.getString(R.string.update_list_dialog_contact_updates), "");
                            } else {
                                activityName = getHiddenUpdatesText(activity, update.contentType, "");
                            }
                        }
                        UiUtils.showSnackbarDefault(activity, activityName);
                        // The dialog is dismissed only after the request is sent and the snackbar
                        // is shown.
                        dialog.dismiss();
                    }
                };
                // The cast requires the given activity to be a FragmentActivity; any other
                // activity raises ClassCastException here.
                dialog.showDialog((FragmentActivity) activity);
                return true;
            default:
                return false;
        }
    }

    @Override
    public final long toSeconds(long timestamp) {
        // Converts a millisecond timestamp to seconds before asking for a unique id. For 1500999
        // ms the value passed on is 1500, because integer division drops the remaining
        // milliseconds.
        return UpdateItemHelper.nextUniqueId(timestamp / 1000);
    }

    public final FeedMessage getUpdate() {
        return update;
    }

    /**
     * Each entry holds the user URI, an empty typeUri and an activity type. With blockAllTypes the
     * activityType argument is ignored and one entry is made per updateTypes element. A JSON
     * failure is logged and the entries built so far are returned, possibly none.
     */
    private List<JSONObject> buildBlockedItems(boolean blockAllTypes, ActivityItem.ActivityType activityType, String userUri) {
        List<JSONObject> listOfItems = new LinkedList<JSONObject>();
        try {
            if (blockAllTypes) {
                for (int i = 0; i < updateTypes.size(); ++i) {
                    JSONObject userBlockedItem = new JSONObject();
                    userBlockedItem.put("userUri", userUri);
                    userBlockedItem.put("typeUri", "");
                    userBlockedItem.put("type", updateTypes.get(i));
                    listOfItems.add(userBlockedItem);
                }
            } else {
                JSONObject userBlockedItem = new JSONObject();
                userBlockedItem.put("userUri", userUri);
                userBlockedItem.put("typeUri", "");
                userBlockedItem.put("type", activityType);
                listOfItems.add(userBlockedItem);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return listOfItems;
    }

    // Text shown after the updates of the given type were hidden for the named contact.
    static String getHiddenUpdatesText(Activity activity, FeedMessage.ContentType contentType, String name) {
        String text;
        // Every listed case fills the same hidden-updates template with a type label and the name.
        // NewContact uses the generic updates label, matching the all-updates text, and unlisted
        // types return an empty string.
        switch (contentType) {
            case NewContact:
                text = String.format(activity.getString(R.string.update_list_dialog_contact_updates_hidden), activity.getString(R.string.update_list_dialog_contact_updates), name);
                break;
            case SharedPhoto:
                text = String.format(activity.getString(R.string.update_list_dialog_contact_updates_hidden), activity.getString(R.string.update_list_dialog_contact_hide_shared_photo_updates), name);
                break;
            case PersonalMessage:
                text = String.format(activity.getString(R.string.update_list_dialog_contact_updates_hidden), activity.getString(R.string.update_list_dialog_contact_hide_status_updates), name);
                break;
            case Avatar:
                text = String.format(activity.getString(R.string.update_list_dialog_contact_updates_hidden), activity.getString(R.string.update_list_dialog_contact_hide_display_pic_updates), name);
                break;
            case DisplayName:
                text = String.format(activity.getString(R.string.update_list_dialog_contact_updates_hidden), activity.getString(R.string.update_list_dialog_contact_hide_display_name_updates), name);
                break;
            case NowPlayingMessage:
                text = String.format(activity.getString(R.string.update_list_dialog_contact_updates_hidden), activity.getString(R.string.update_list_dialog_contact_hide_music_updates), name);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    @Override
    public boolean isExpanded() {
        // Avatar updates are expanded when image expansion is off but avatar expansion is on.
        // Otherwise the flag computed in FeedItem decides; for example, with image expansion on,
        // an avatar update follows only the base flag.
        return (!FeedsConfig.isImageExpanded() && FeedsConfig.isAvatarExpandEnabled()
                && update.contentType == FeedMessage.ContentType.Avatar) || super.isExpanded();
    }

    @Override
    public String toString() {
        // Produces a pair of the base string form and the expanded flag, such as (…, true).
        return String.format("(%s, %s)", super.toString(), isExpanded());
    }

    // Maps a feed content type to the activity type used when blocking updates.
    static ActivityItem.ActivityType toActivityType(FeedMessage.ContentType contentType) {
        ActivityItem.ActivityType activityType;
        // NewContact and any other unlisted content type fall to Unspecified. The five mapped
        // types are exactly those held in updateTypes.
        switch (contentType) {
            case SharedPhoto:
                activityType = ActivityType.SharedPhoto;
                break;
            case PersonalMessage:
                activityType = ActivityType.RecentUpdatePersonalMessage;
                break;
            case Avatar:
                activityType = ActivityType.RecentUpdateAvatar;
                break;
            case DisplayName:
                activityType = ActivityType.RecentUpdateDisplayName;
                break;
            case NowPlayingMessage:
                activityType = ActivityType.NowPlaying;
                break;
            default:
                activityType = ActivityType.Unspecified;
                break;
        }
        return activityType;
    }
}
