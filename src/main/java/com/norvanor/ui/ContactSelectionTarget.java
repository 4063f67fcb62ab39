/*
 * Binds one row of a contact picker to its avatar, label and tap action. Three fixed user URIs
 * mark action rows rather than real contacts: find coworkers in the cloud directory, start a
 * group, and find more friends. applyToAvatar, getTitle and applyContext each test these same URIs
 * to pick an icon, a string resource and a result Intent. A real contact uses its ContactRecord
 * for the avatar and name. Tapping one returns its URI, or for types other than user and chatbot
 * its email, to StartChatActivity as an OK result, while a chatbot opens a chat directly.
 */
package com.norvanor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.phone.ContactRecord;
import com.norvanor.phone.ContactRecord.ContactType;
import com.norvanor.ui.activities.StartChatActivity;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.Passphrases;

import java.util.ArrayList;

public final class ContactSelectionTarget extends ContentBinder {
    public final ContactRecord contactInfo;

    public ContactSelectionTarget(ContactRecord contactInfo) {
        this.contactInfo = contactInfo;
    }

    @Override
    public final void applyToAvatar(MultiAvatarView ava) {
        int resourceId;
        // Only USER records can be action rows; every other type shows its user avatar.
        if (this.contactInfo.type == ContactType.USER) {
            if (TextUtils.equals(this.contactInfo.user.uri, "select_contact_activity_find_more_cloud_ds_user_uri")) {
                resourceId = R.drawable.find_coworker_list;
            } else if (TextUtils.equals(this.contactInfo.user.uri, "select_contact_activity_start_group_user_uri")) {
                resourceId = R.drawable.teamchat_chats;
            } else if (TextUtils.equals(this.contactInfo.user.uri, "select_contact_activity_find_more_fake_user_uri")) {
                resourceId = R.drawable.add_more_friends_list;
            } else {
                // A real user, not one of the action URIs.
                ava.setContent(this.contactInfo.user);
                return;
            }
            ava.setContent(resourceId);
            return;
        }
        ava.setContent(this.contactInfo.user);
    }

    @Override
    public final void applyToText(InlineImageTextView label) {
        label.setText(getTitle());
        // The protected icon is added on the left only when the data model allows or prefers
        // protection and Passphrases reports it enabled for this user; otherwise the label's
        // drawables are not touched.
        if ((Alaskaki.getDataModel().isProtectionAllowed() || Alaskaki.getDataModel().isProtectionPreferred()) && Passphrases.isProtectionEnabled(this.contactInfo.user)) {
            label.setCompoundDrawablesWithIntrinsicBounds(Alaskaki.getInstance().getResources().getDrawable(R.drawable.ic_protected), null, null, null);
        }
    }

    @Override
    public final String getTitle() {
        if (this.contactInfo.type == ContactType.USER) {
            if (TextUtils.equals(this.contactInfo.user.uri, "select_contact_activity_find_more_cloud_ds_user_uri")) {
                return Alaskaki.getInstance().getResources().getString(R.string.cloud_directory_contact_add_coworkers);
            }
            if (TextUtils.equals(this.contactInfo.user.uri, "select_contact_activity_find_more_fake_user_uri")) {
                return Alaskaki.getInstance().getResources().getString(R.string.find_more_friends);
            }
            if (TextUtils.equals(this.contactInfo.user.uri, "select_contact_activity_start_group_user_uri")) {
                return Alaskaki.getInstance().getResources().getString(R.string.start_chat_activity_new_group);
            }
        }
        // Real users and all non-user types fall back to the record's own name.
        return this.contactInfo.getName();
    }

    @Override
    public final void applyContext(Context context) {
        // Only StartChatActivity receives a picked result.
        if (context instanceof StartChatActivity) {
            Intent result = new Intent();
            // Holds at most one entry: a user URI or, for non-user non-chatbot types, an email.
            ArrayList<String> selectedIds = new ArrayList();
            if (this.contactInfo.type == ContactType.USER) {
                if (TextUtils.equals(this.contactInfo.user.uri, "select_contact_activity_start_group_user_uri")) {
                    result.putExtra("start_chat_start_group_chat", true);
                    ((StartChatActivity) context).setResult(Activity.RESULT_OK, result);
                } else if (TextUtils.equals(this.contactInfo.user.uri, "select_contact_activity_find_more_fake_user_uri")) {
                    result.putExtra("com.norvanor.result.show.invites.tab", true);
                    ((StartChatActivity) context).setResult(Activity.RESULT_OK, result);
                } else if (TextUtils.equals(this.contactInfo.user.uri, "select_contact_activity_find_more_cloud_ds_user_uri")) {
                    // Pass the current search text on to the cloud directory search
                    StartChatActivity activity = (StartChatActivity) context;
                    // searchView may be null, and a null query is turned into an empty string
                    // below, so the search-text extra is always a string.
                    String cloudSearch = activity.searchView == null ? null : activity.searchView.getQuery().toString();
                    result.putExtra("com.norvanor.result.show.cloud.ds.search", true);
                    ((StartChatActivity) context).setResult(Activity.RESULT_OK, result);
                    StringBuilder stringBuilder = new StringBuilder();
                    if (cloudSearch == null) {
                        cloudSearch = "";
                    }
                    result.putExtra("com.norvanor.result.cloud.ds.search.text", stringBuilder.append(cloudSearch).toString());
                } else {
                    // A real user is returned by URI under the selectedcontactsuris key.
                    selectedIds.add(this.contactInfo.user.uri);
                    ((StartChatActivity) context).setResult(Activity.RESULT_OK, result);
                    result.putStringArrayListExtra("com.norvanor.selectedcontactsuris", selectedIds);
                }
            } else if (this.contactInfo.type == ContactType.CHATBOT) {
                // Chatbots set no result and open a chat straight away, casting the context to
                // Activity.
                ChannelUtil.startContactChat(this.contactInfo.user, (Activity) context);
            } else {
                // Other contact types are returned by email under a separate key from user URIs.
                selectedIds.add(this.contactInfo.getEmail());
                ((StartChatActivity) context).setResult(Activity.RESULT_OK, result);
                result.putStringArrayListExtra("com.norvanor.selectedcontactspins", selectedIds);
            }
        } else {
            // Any other caller gets a warning logged and a cancelled result; the cast means the
            // context must still be an Activity.
            Logger.warn("contactTarget is called unexpectedly", new Object[]{getClass()});
            ((Activity) context).setResult(Activity.RESULT_CANCELED);
        }
    }
}
