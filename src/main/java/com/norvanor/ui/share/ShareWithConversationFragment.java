/*
 * Lets the user choose a conversation or group chat as the target of a share. Rows come from
 * ChatListAdapter, and clicks arrive in onConversationClick. In share mode 101 a click starts a
 * ForwardConfirmTask, which builds a confirmation text once the group settings or participants are
 * known and shows a dialog whose click dispatches the share. Every other mode dispatches at once.
 * The fragment keeps one pending task and one dialog, and onDestroyView stops and dismisses them
 * along with the adapter's observer.
 */
package com.norvanor.ui.share;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.Conversation;
import com.norvanor.chat.ChatConversation;
import com.norvanor.chat.ConversationFilter;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupSettings;
import com.norvanor.ui.SearchEditText;
import com.norvanor.ui.activities.ConversationListItem;
import com.norvanor.ui.adapters.ChatListAdapter;
import com.norvanor.ui.decoration.DividerItemDecoration;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.ShareIntents;
import com.norvanor.util.TriState;

import java.util.List;

public final class ShareWithConversationFragment extends Fragment implements SearchEditText.SearchListener, ChatListAdapter.ConversationClickListener
{
    private ChatListAdapter adapter;
    private InfoDialog dialog;
    /**
     * The confirmation still waiting for data; replaced on each new click in mode 101.
     */
    private ForwardConfirmTask pendingTask;
    private int shareMode;
    private Object shareData;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final Context context = inflater.getContext();
        final View view = inflater.inflate(R.layout.fragment_single_entry_share_with_conversation, container, false);

        final Bundle args = getArguments();

        shareMode = ShareIntents.getShareType(args);
        shareData = ShareIntents.getSharedData(args);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.conversations_list);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);
        list.addItemDecoration(new DividerItemDecoration(context));

        adapter = new ChatListAdapter(getActivity(), list);
        adapter.listener = this;
        list.setAdapter(adapter);

        return view;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();

        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        if (pendingTask != null)
        {
            pendingTask.stop();
            pendingTask = null;
        }

        if (adapter != null)
        {
            adapter.observer.stop();
            adapter.conversations.invalidate();
        }
    }

    @Override
    public final void onConversationClick(ConversationListItem item)
    {
        if (item != null)
        {
            if (shareMode == 101)
            {
                // A second click stops the earlier task, so only the latest target can raise a
                // dialog.
                if (pendingTask != null)
                {
                    pendingTask.stop();
                }
                pendingTask = new ForwardConfirmTask(item);
                pendingTask.start();
            }
            else
            {
                // Group chats are addressed by group URI and chat URI; other conversations by
                // their list item's conversation.
                if (item.isGroup)
                {
                    final Chat chat = item.contact;
                    ShareIntents.dispatchShare(getActivity(), shareMode, shareData, chat.groupUri, chat.uri);
                }
                else
                {
                    ShareIntents.dispatchShareToConversation(getActivity(), shareMode, shareData, item.conversation);
                }
                // The activity finishes right after dispatching, with no confirmation.
                getActivity().finish();
            }
        }
    }

    @Override
    public final void onQueryChanged(String newText)
    {
        if (adapter != null && adapter.conversations != null)
        {
            adapter.conversations.setFilterText(newText != null ? newText : "");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * isSatisfied returns false while group settings or participants are pending, and true once
     * the dialog has been created.
     */
    private final class ForwardConfirmTask extends ConditionalMonitor
    {
        private final ConversationListItem target;

        public ForwardConfirmTask(ConversationListItem target)
        {
            this.target = target;
        }

        @Override
        protected final boolean isSatisfied() throws ObservableException
        {
            String message = null;
            final boolean isGroup = target.isGroup;
            if (isGroup)
            {
                final Chat chat = target.contact;
                final GroupSettings settings = Alaskaki.getUiModels().getGroup(chat.groupUri);
                // MAYBE visibility means the group settings are not loaded yet, so the dialog
                // waits.
                if (settings.visibility == TriState.MAYBE)
                {
                    return false;
                }
                // A group's default chat is titled by the group name alone; other chats combine
                // the group name with the chat subject.
                String title = (chat.groupDefault ? settings.name : getString(R.string.chats_group_chat_item_title, settings.name, chat.subject));
                message = String.format(getString(R.string.forward_messages_confirmation), title);
            }
            else
            {
                // Observes the participants of this conversation, which the name list below is
                // built from.
                ObservableList<Conversation> recipient = Alaskaki.getDataModel().observeParticipant(new ConversationFilter().setConversationUriFilter(target.conversation.conversationUri));
                ChatConversation c = Alaskaki.getDataModel().getConversation(target.conversation.conversationUri);

                // A non-empty subject is shown in place of participant names.
                if (TextUtils.isEmpty(c.subject))
                {
                    // Waits until the participant list has loaded before counting it.
                    if (recipient == null || recipient.isPending())
                    {
                        return false;
                    }
                    // A conversation with no participants is named with the empty-chat label.
                    if (recipient.get().size() == 0)
                    {
                        message = String.format(getString(R.string.forward_messages_confirmation), getString(R.string.chats_empty_chat));
                    }
                    else if (recipient.get().size() == 1)
                    {
                        // A single participant is named directly, whatever its state or trust
                        // level.
                        String name = ConversationText.rawName(Alaskaki.getDataModel().getUser(recipient.get().get(0).userUri));
                        message = String.format(getString(R.string.forward_messages_confirmation), name);
                    }
                    else
                    {
                        StringBuilder builder = new StringBuilder();
                        // At most the first four participants are looked at, and only active ones
                        // with trust level YES are named.
                        int members = recipient.get().size() < 4 ? recipient.get().size() : 4;
                        for (int i = 0; i < members; i++)
                        {
                            Conversation p = recipient.get().get(i);
                            if (p.state == Conversation.ConversationState.Active && p.trustLevel == TriState.YES)
                            {
                                // The length check keeps a comma off the front when earlier
                                // participants were skipped, e.g. skipping 0 and 1 and naming 2
                                // gives "Name2", not ", Name2".
                                if (i > 0 && builder.length() != 0)
                                {
                                    builder.append(", ");
                                }
                                String name = ConversationText.rawName(Alaskaki.getDataModel().getUser(recipient.get().get(i).userUri));
                                builder.append(name);
                            }
                        }
                        // Example: 7 participants give up to four names plus a count of 7 - 4 = 3
                        // in the long message. With 4 or fewer, only the names are shown.
                        if (recipient.get().size() > 4)
                        {
                            message = String.format(getString(R.string.forward_messages_mpc_long), builder.toString(), recipient.get().size() - 4);
                        }
                        else
                        {
                            message = String.format(getString(R.string.forward_messages_confirmation), builder.toString());
                        }
                    }
                }
                else
                {
                    message = String.format(getString(R.string.forward_messages_confirmation), c.subject);
                }
            }
            // The dialog is created inside the condition, so it appears only once data is ready;
            // it is stored so that onDestroyView can dismiss it.
            dialog = ShareIntents.createForwardDialog(getActivity(), message, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i)
                {
                    // isGroup is captured from the target, so the click dispatches the same way
                    // the text was built.
                    if (isGroup)
                    {
                        final Chat target = ForwardConfirmTask.this.target.contact;
                        ShareIntents.dispatchShare(getActivity(), shareMode, shareData, target.groupUri, target.uri);
                    }
                    else
                    {
                        ShareIntents.dispatchShareToConversation(getActivity(), shareMode, shareData, ForwardConfirmTask.this.target.conversation);
                    }
                    // The activity finishes after the confirmed dispatch.
                    getActivity().finish();
                }
            });
            // Reports the condition satisfied once the dialog exists.
            return true;
        }
    }
}
