package com.norvanor.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.Value;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.Message.MessageStatus;
import com.norvanor.chat.Message.MessageType;
import com.norvanor.chat.PrivateChatManager;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.phone.ContactRecord;
import com.norvanor.phone.LocalContact;
import com.norvanor.ui.AvatarView;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.TriState;

import java.util.List;

/**
 * Binds contact rows. The find-more and cloud-search entries, users and chat bots (with chat
 * state), and local contacts each get their own layout.
 */
final class ContactsAdapter extends ContactsFragment.SectionAdapter {
    final ContactsFragment contactsFragment;

    ContactsAdapter(ContactsFragment contactsFragment, Context context, Value values, TaskExecutor taskExecutor) {
        contactsFragment.super(context, values, taskExecutor);
        this.contactsFragment = contactsFragment;
    }

    @Override
    protected final View createItemView(ViewGroup viewGroup, int i) {
        View rowView = LayoutInflater.from(this.contactsFragment.context).inflate(R.layout.list_item_contact_list, viewGroup, false);
        ((AvatarView) rowView.findViewById(R.id.contact_avatar)).setLimitedLengthAnimation(false);
        return rowView;
    }

    @Override
    protected final void bindLocalContact(View view, LocalContact localContact) {
        // Rows are recycled, so the background and message line are reset for local contacts.
        view.setBackgroundColor(Color.TRANSPARENT);
        TextView textView = (TextView) view.findViewById(R.id.contact_name);
        AvatarView avatarView = (AvatarView) view.findViewById(R.id.contact_avatar);
        view.findViewById(R.id.contact_message).setVisibility(View.GONE);
        textView.setText(localContact.displayName);
        textView.setTypeface(null, Typeface.NORMAL);
        avatarView.setContent(localContact);
    }

    /**
     * Every field set here for one kind of row is also set for the others, because recycled views
     * carry the last row's state.
     */
    @Override
    protected final void bindContactRecord(View view, ContactRecord contactRecord) throws ObservableException {
        Drawable drawable = null;
        view.setBackgroundColor(Color.TRANSPARENT);
        TextView textView = (TextView) view.findViewById(R.id.contact_name);
        AvatarView avatarView = (AvatarView) view.findViewById(R.id.contact_avatar);
        InlineImageTextView inlineImageTextView = (InlineImageTextView) view.findViewById(R.id.contact_message);
        UserProfile userProfile = contactRecord.user;
        // The find-more entry alone gets the invite background color.
        if (TextUtils.equals(userProfile.uri, "contacts_fragment_find_more_fake_user_uri")) {
            textView.setText(R.string.find_more_friends);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            avatarView.setContent(R.drawable.add_more_friends_list);
            view.setBackgroundColor(this.contactsFragment.getResources().getColor(R.color.invite_more_background));
            inlineImageTextView.setVisibility(View.GONE);
        } else if (TextUtils.equals(userProfile.uri, "contacts_fragment_search_cloud_directory_user_uri")) {
            textView.setText(R.string.cloud_directory_contact_add_coworkers);
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            avatarView.setContent(R.drawable.find_coworker_list);
            inlineImageTextView.setVisibility(View.GONE);
        } else {
            textView.setText(ConversationText.rawName(userProfile));
            textView.setTypeface(null, Typeface.NORMAL);
            avatarView.setContent(userProfile);
            avatarView.setLimitedLengthAnimation(false);
            BbmdsModel dataModel = Alaskaki.getDataModel();
            String userUri = userProfile.uri;
            ObservableList conversations = dataModel.observeConversation();
            // The one-to-one chat with this contact, if there is one.
            ChatConversation directChat = null;
            // Looks for a one-to-one contact chat with exactly this user as its single
            // participant. The scan runs only when observeConversation() reports isLoaded()
            // false.
            if (!conversations.isLoaded()) {
                List items = (List) conversations.get();
                for (int i = 0; i < items.size(); i++) {
                    ChatConversation candidate = (ChatConversation) items.get(i);
                    if (candidate.exists == TriState.YES && !candidate.isGroup && !candidate.isChannel && !PrivateChatManager.hasPayload(candidate)) {
                        List<String> list = candidate.participants;
                        if (list != null && list.size() == 1 && list.get(0).equals(userUri)) {
                            directChat = candidate;
                            break;
                        }
                    }
                }
            }
            String messageText;
            // Text priority: the record's label when it has one, then the text of an unread
            // incoming message, then the user's status text.
            if (!TextUtils.isEmpty(contactRecord.label)) {
                messageText = contactRecord.label;
            } else if (directChat != null && directChat.exists == TriState.YES) {
                Message message = Alaskaki.getDataModel().getMessage(ConversationText.lastPathSegment(directChat.conversationUri), directChat.lastMessageId);
                // The name is bold only for an unread incoming
                // latest message.
                textView.setTypeface(null, message.incoming && message.status != MessageStatus.Read ? Typeface.BOLD : Typeface.NORMAL);
                if (message.incoming && message.status != MessageStatus.Read) {
                    Spanned messageSpanned = ConversationText.getMessageSpanned(this.contactsFragment.context, Alaskaki.getDataModel(), message);
                    if (!TextUtils.isEmpty(messageSpanned)) {
                        messageText = messageSpanned.toString();
                    } else {
                        messageText = "";
                    }
                } else {
                    messageText = this.contactsFragment.getStatusText(userProfile);
                }
                // The icon is chosen by message type and set only for unread incoming messages.
                // Otherwise it stays null, which clears a recycled icon.
                if (message.incoming && message.status != MessageStatus.Read) {
                    if (message.type == MessageType.Ping) {
                        drawable = this.contactsFragment.getResources().getDrawable(R.drawable.ic_item_message_ping);
                    } else if (message.type == MessageType.PictureTransfer || message.type == MessageType.FileTransfer) {
                        drawable = this.contactsFragment.getResources().getDrawable(R.drawable.ic_item_message_file);
                    } else if (message.type == MessageType.Broadcast) {
                        drawable = this.contactsFragment.getResources().getDrawable(R.drawable.ic_item_message_broadcast_unread);
                    } else {
                        drawable = this.contactsFragment.getResources().getDrawable(R.drawable.ic_item_message_unread);
                    }
                }
            } else {
                messageText = this.contactsFragment.getStatusText(userProfile);
            }
            // An empty message text hides the line and clears it.
            if (inlineImageTextView != null) {
                inlineImageTextView.setEndDrawable(drawable);
                if (TextUtils.isEmpty(messageText)) {
                    inlineImageTextView.setVisibility(View.GONE);
                    inlineImageTextView.setText("");
                } else {
                    inlineImageTextView.setVisibility(View.VISIBLE);
                    inlineImageTextView.setText(messageText);
                }
            }
        }
    }
}
