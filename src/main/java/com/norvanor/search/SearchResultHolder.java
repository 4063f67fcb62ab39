/*
 * Base binder for search-result rows: createView inflates one row layout and caches its avatar,
 * title, subtitle, date and content-info views plus the Context. Subclasses then call the
 * protected helpers from their own bind to fill those views from chat, group or message data read
 * through Alaskaki's models. bind here only wires a row click to the listener, so overriding
 * subclasses should call it to keep clicks working. createView must run before bind, recycle or
 * any helper, since all of them read the cached views; each createView call replaces them, so one
 * holder serves one row at a time.
 */
package com.norvanor.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.Message;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.log.Logger;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.MultiAvatarView;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.Passphrases;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchResultHolder implements ItemBinder<SearchResult> {
    /**
     * May be null; then bind attaches no click handler to the row.
     */
    final SearchAdapter.ResultClickListener listener;
    protected MultiAvatarView avatarView;
    protected InlineImageTextView titleView;
    protected InlineImageTextView subtitleView;
    /**
     * Root of the inflated row; bind attaches the click handler here.
     */
    private View itemView;
    protected TextView dateView;
    protected View contentInfoView;
    protected Context context;

    public SearchResultHolder(SearchAdapter.ResultClickListener resultClickListener) {
        this.listener = resultClickListener;
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_item_search_result, parent, false);
        // Taken from the inflated view so the helpers can format dates and read string resources
        // without a separate Context.
        this.context = view.getContext();
        this.avatarView = (MultiAvatarView) view.findViewById(R.id.chat_photo);
        this.titleView = (InlineImageTextView) view.findViewById(R.id.result_title);
        this.subtitleView = (InlineImageTextView) view.findViewById(R.id.result_subtitle);
        this.dateView = (TextView) view.findViewById(R.id.result_date);
        this.contentInfoView = view.findViewById(R.id.content_info);
        this.itemView = view;
        return view;
    }

    @Override
    public void bind(final SearchResult result, int viewType) throws ObservableException {
        if (this.listener != null) {
            // The anonymous listener captures this bind's result, and each bind replaces the
            // previous handler, so a reused row reports the result it currently shows.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    SearchResultHolder.this.listener.onResultSelected(result);
                }
            });
        }
    }

    @Override
    public void recycle() {
        // Only the avatar and title are reset; subtitle and date keep their old values until the
        // next bind's helpers overwrite them.
        this.avatarView.recycle();
        this.titleView.setText(null);
    }

    /**
     * A timestamp of zero or less hides the date instead of formatting it; a positive
     * one shows it.
     */
    protected final void setDate(Chat chat) {
        if (chat.timestamp > 0) {
            this.dateView.setText(TimeFormatter.formatTimestamp(this.context, chat.timestamp));
            this.dateView.setVisibility(View.VISIBLE);
            return;
        }
        this.dateView.setVisibility(View.GONE);
    }

    /**
     * Same show-or-hide rule as setDate, applied to a group message's timestamp.
     */
    protected final void setDateFromEntry(com.norvanor.group.GroupMessage groupMessage) {
        if (groupMessage.timestamp > 0) {
            this.dateView.setText(TimeFormatter.formatTimestamp(this.context, groupMessage.timestamp));
            this.dateView.setVisibility(View.VISIBLE);
            return;
        }
        this.dateView.setVisibility(View.GONE);
    }

    protected final void setSubtitle(SearchResult result, Chat chat) {
        // A non-empty per-chat setting from the UI model wins over any message preview and ends
        // the method.
        String chatStatus = Alaskaki.getUiModels().getSetting(chat.uri);
        if (!TextUtils.isEmpty(chatStatus)) {
            this.subtitleView.setText(chatStatus);
            return;
        }
        // The chat's last message id is the default; a group conversation result supplies its own
        // name as the id instead, so the preview follows the result rather than the chat's latest
        // message.
        String messageId = chat.lastMessageId;
        if (result instanceof SearchResult.ConversationResult.GroupConversationResult) {
            messageId = ((SearchResult.ConversationResult.GroupConversationResult) result).name;
        }
        long numericId = -1;
        try {
            numericId = Long.parseLong(messageId);
        } catch (NumberFormatException e) {
            // not a numeric message id
        }
        // A non-numeric id leaves numericId at -1, and then the subtitle is cleared.
        if (numericId != -1) {
            // The key pairs the last path segment of the chat URI with the parsed id; for example,
            // a URI ending in /42 with id 7 looks up message 7 under segment 42. That message's
            // notification text is then highlighted with the search text in black.
            com.norvanor.group.GroupMessage groupMessage = Alaskaki.getUiModels().getGroupMessage(BbmdsModel.buildMessageKey(ConversationText.lastPathSegment(chat.uri), numericId));
            this.subtitleView.setHtmlText(StringUtils.highlight(result.text, GroupUtils.getMessageNotificationText(this.context, groupMessage, groupMessage.text), Color.BLACK));
        } else {
            this.subtitleView.setText(null);
        }
    }

    protected final void setTitle(SearchResult result, Chat chat, GroupSettings groupSettings) {
        // Stays empty when groupSettings or chat is missing, so the title view then receives an
        // empty string.
        String title = "";
        if (!(groupSettings == null || chat == null)) {
            // A primary chat shows only the group name; any other chat fills the string resource
            // with the group name and chat name as its two arguments.
            if (chat.isPrimary) {
                title = groupSettings.name;
            } else {
                title = Alaskaki.getInstance().getResources().getString(R.string.chats_group_chat_item_title, new Object[]{groupSettings.name, chat.name});
            }
        }
        String shownTitle = title;
        // Only channel chat results get the search text highlighted in the title.
        if (result instanceof SearchResult.ChatResult.ChannelChatResult) {
            shownTitle = StringUtils.highlight(result.text, shownTitle, Color.BLACK);
        }
        this.titleView.setHtmlText(shownTitle);
        // The typeface is set in both branches because a reused row may still carry bold from a
        // previous bind.
        if (chat.unread) {
            this.titleView.setTypeface(null, Typeface.BOLD);
        } else {
            this.titleView.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * participantProfiles must hold at least as many entries as participantUris, index for index: the count comes from participantUris
     * while the names come from participantProfiles. resolveUsers builds such a pairing.
     */
    protected final void setChatSummary(SearchResult searchResult, List<String> participantUris, List<UserProfile> participantProfiles, ChatConversation conversation, Message message) {
        boolean hasSubject;
        String charSequence;
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isNullOrEmpty(conversation.subject)) {
            hasSubject = true;
        } else {
            hasSubject = false;
        }
        // A direct chat with a subject shows that subject; every other case builds a
        // comma-separated list of participant names.
        if (!hasSubject || !(searchResult instanceof SearchResult.ChatResult.DirectChatResult)) {
            int i = 0;
            while (i < participantUris.size()) {
                UserProfile userProfile = participantProfiles.get(i);
                String rawName = ConversationText.rawName(userProfile);
                // The participant matching the result's title is listed first
                if (userProfile.uri.equals(searchResult.title)) {
                    // Inserting at 0 moves the matching participant ahead of names already
                    // appended; for example, participants B then A, with A matching, give "B" and
                    // then "A, B".
                    if (i <= 0 || TextUtils.isEmpty(rawName)) {
                        sb.insert(0, rawName);
                    } else {
                        sb.insert(0, rawName + ", ");
                    }
                } else {
                    // A comma goes before this name only when it is not at index 0 and the name is
                    // non-empty.
                    if (!(i <= 0 || TextUtils.isEmpty(rawName))) {
                        sb.append(", ");
                    }
                    sb.append(rawName);
                }
                i++;
            }
        } else {
            sb.append(conversation.subject);
        }
        // Fetched for every result but used only below, as the fallback name for a channel whose
        // built name list is empty.
        UserProfile user = Alaskaki.getDataModel().getUser(message.senderUri);
        if (conversation.isChannel) {
            // Channels replace the built list with the channel format string of conversation name
            // and names; a result that is not a ConversationResult leaves the builder empty.
            String senderNames = sb.toString();
            sb.setLength(0);
            if (StringUtils.isNullOrEmpty(senderNames)) {
                senderNames = ConversationText.rawName(user);
            }
            if (searchResult instanceof SearchResult.ConversationResult) {
                sb.append(String.format(this.context.getString(R.string.channel_chats_list_item), new Object[]{((SearchResult.ConversationResult) searchResult).conversation.name, senderNames}));
            }
        }
        charSequence = sb.toString();
        // Direct and group chat results highlight the search text in the built names; other types
        // keep the plain string.
        if ((searchResult instanceof SearchResult.ChatResult.DirectChatResult) || (searchResult instanceof SearchResult.ChatResult.GroupChatResult)) {
            charSequence = StringUtils.highlight(searchResult.text, sb.toString(), Color.BLACK);
        }
        // With no participants, a non-group chat without a subject shows the empty-chat string;
        // otherwise the built text is shown, falling back to the subject when that text is empty.
        if (participantUris.size() == 0) {
            if (!conversation.isGroup && !hasSubject) {
                this.titleView.setText(R.string.chats_empty_chat);
            } else if (TextUtils.isEmpty(charSequence)) {
                this.titleView.setHtmlText(conversation.subject);
            } else {
                this.titleView.setHtmlText(charSequence);
            }
        } else {
            this.titleView.setHtmlText(charSequence);
        }
    }

    protected static Message findMessage(SearchResult searchResult, ChatConversation conversation) {
        String messageId;
        // The conversation's last message id is the default. A conversation message result's name
        // overrides it when it parses as a long; an unparsable name is logged and the default is
        // kept.
        long numericId = conversation.lastMessageId;
        if (searchResult instanceof SearchResult.ConversationResult.ConversationMessageResult) {
            messageId = ((SearchResult.ConversationResult.ConversationMessageResult) searchResult).name;
        } else {
            messageId = null;
        }
        if (!TextUtils.isEmpty(messageId)) {
            try {
                numericId = Long.parseLong(messageId);
            } catch (NumberFormatException e) {
                Logger.error(e, "messageId was incorrect", new Object[0]);
            }
        }
        return Alaskaki.getDataModel().getMessage(ConversationText.lastPathSegment(conversation.conversationUri), numericId);
    }

    protected static List<UserProfile> resolveUsers(List<String> list) {
        // Presized with one profile per URI in the same order, so index i pairs with list index i
        // as setChatSummary requires.
        List<UserProfile> users = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            users.add(Alaskaki.getDataModel().getUser(list.get(i)));
        }
        return users;
    }

    protected final void setAvatars(SearchResult result, ChatConversation conversation, List<UserProfile> list) {
        // No profiles gives the default avatar. Group conversation results that are not channels
        // show the conversation's own avatar, and everything else shows the profile list.
        if (list.size() == 0) {
            this.avatarView.setContent(R.drawable.default_avatar);
        } else if (!conversation.isGroup || conversation.isChannel || !(result instanceof SearchResult.ConversationResult)) {
            this.avatarView.setContent(list);
        } else {
            this.avatarView.setContent(((SearchResult.ConversationResult) result).conversation);
        }
    }

    /**
     * Same show-or-hide rule as setDate, for a message timestamp.
     */
    protected final void setDateFromMessage(Message message) {
        if (message.timestamp > 0) {
            this.dateView.setText(TimeFormatter.formatTimestamp(this.context, message.timestamp));
            this.dateView.setVisibility(View.VISIBLE);
            return;
        }
        this.dateView.setVisibility(View.GONE);
    }

    protected final void setMessageDetails(SearchResult result, ChatConversation conversation, Message message) {
        // The subtitle is set in up to three steps, each overriding the one before: the
        // highlighted message preview, then a non-empty stored "message" value from the
        // conversation data, then key-exchange status text for key-exchange messages.
        this.subtitleView.setHtmlText(ConversationText.buildMessageSpanned(this.context, Alaskaki.getDataModel(), message, null, result.text, Color.BLACK));
        String storedMessage = conversation.data.optString("message");
        if (!TextUtils.isEmpty(storedMessage)) {
            this.subtitleView.setText(storedMessage);
        }
        // Only incoming messages change the typeface: an unread status bolds the title and a read
        // one resets it, while outgoing messages leave the typeface as it was.
        if (message.incoming) {
            if (message.status != Message.MessageStatus.Read) {
                this.titleView.setTypeface(null, Typeface.BOLD);
            } else {
                this.titleView.setTypeface(null, Typeface.NORMAL);
            }
        }
        if (message.type == Message.MessageType.KeyExchange) {
            this.subtitleView.setText(Passphrases.getKeyExchangeStatusText(message, this.context));
        }
    }
}
