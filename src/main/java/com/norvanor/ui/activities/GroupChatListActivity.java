/*
 * Shows the conversations of one group in a list and lets the user open one, hand one back to a
 * caller, or delete one in a selection mode. An ObservableValueAdapter over the group's topics
 * builds and fills each row, and a ParticipantListAdapter wraps it as the adapter the ListView
 * displays. ContextualMenuHandler drives the selection mode and calls back into populateMenu and
 * handleItemClick, while onItemClicked handles plain taps. The wrapper adapter and the toolbar's
 * groupRefresher are started in onResume and stopped in onPause, and they are released together
 * with the selection helper in onDestroy.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliGroupActivity;
import com.norvanor.bali.ui.main.groups.GroupsMainToolbar;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.d.text.ConversationText;
import com.norvanor.group.Chat;
import com.norvanor.group.GroupStore;
import com.norvanor.group.GroupMessage;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ContextualMenuHandler;
import com.norvanor.ui.InlineImageTextView;
import com.norvanor.ui.ObservableValueAdapter;
import com.norvanor.ui.ParticipantListAdapter;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.GroupUtils;
import com.norvanor.util.TimeFormatter;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;

public class GroupChatListActivity extends BaliGroupActivity implements ContextualMenuHandler.ContextualMenuCallback {
    /**
     * Shared by all instances and set once when the class loads. isEnabled and handleItemClick use
     * it, while the row code calls Alaskaki.getUiModels() directly.
     */
    private static final GroupStore groupManager = Alaskaki.getUiModels();

    SafeValidator conversationStore;

    /**
     * Captured before super.onCreate and used by the row binder to build message text and format
     * timestamps.
     */
    private Context baseContext;
    /**
     * True when the caller asked for a result; then a tapped conversation is returned to it
     * instead of being opened.
     */
    private boolean forResult;

    /**
     * Builds rows keyed by conversation uri. It is wrapped by decoratedAdapter and is never set on
     * the list directly.
     */
    private ObservableValueAdapter<Chat, String> listAdapter;
    /**
     * The adapter actually attached to the ListView; it is paused, resumed and released along with
     * the activity's lifecycle.
     */
    private ParticipantListAdapter decoratedAdapter;
    private ContextualMenuHandler<Chat> selectionHelper;
    private GroupsMainToolbar toolbar;
    private ToolbarStyler toolbarHelper = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        baseContext = getBaseContext();

        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);

        setContentView(R.layout.activity_group_chats);

        // Defaults to false, so an intent without the extra opens conversations normally.
        forResult = getIntent().getBooleanExtra("extra_for_result", false);

        toolbar = (GroupsMainToolbar) findViewById(R.id.main_toolbar);
        toolbarHelper = new ToolbarStyler(this,toolbar);
        toolbarHelper.applyGroupsToolbarStyle(toolbar);
        setupToolbarWithTitle(toolbar, "");
        // groupUri comes from the base class and is read here only after super.onCreate has run.
        toolbar.setGroupUri(groupUri);

        ListView list = (ListView) findViewById(R.id.groupChatslist);
        // Rows come from the observable list of topics for this group, and getKey identifies each
        // row by its Chat's uri.
        listAdapter = new ObservableValueAdapter<Chat, String>(Alaskaki.getUiModels().getGroupTopics(groupUri)) {
            @Override
            public String getKey(Chat item) {
                return item.uri;
            }

            @Override
            public void bindView(View view, Chat item) throws ObservableException {
                // The holder is attached in createView, so this cast relies on rows made by this
                // adapter.
                ViewHolder holder = (ViewHolder) view.getTag();

                // Conversations flagged useGroupName show the group's name instead of their own.
                holder.titleView.setText((item.useGroupName) ? Alaskaki.getUiModels().getGroup(groupUri).name : item.name);

                // lastMessageId must hold a decimal long, or parseLong throws NumberFormatException.
                final GroupMessage message =
                        Alaskaki.getUiModels().getGroupMessage(BbmdsModel.buildMessageKey(ConversationText.lastPathSegment(item.uri),
                                Long.parseLong(item.lastMessageId)));
                holder.messageView.setText(GroupUtils.getMessageNotificationText(baseContext,
                        message, item.latestMessage));
                holder.messageView.setTypeface(null, Typeface.NORMAL);

                // A lastMessageTime of zero or less means no activity. The date is blanked so no
                // text is left over.
                if (item.lastMessageTime > 0) {
                    holder.dateView.setText(TimeFormatter.formatTimestamp(baseContext, item.lastMessageTime));
                } else {
                    holder.dateView.setText("");
                }
            }

            @Override
            public View createView(int position, View convertView, ViewGroup parent) {
                // Inflates a fresh row on each call without reusing convertView. attachToRoot is
                // false because the list adds the row to itself.
                View view = LayoutInflater.from(GroupChatListActivity.this).inflate(R.layout.list_item_group_chat, parent, false);

                ViewHolder holder = new ViewHolder();
                holder.titleView = (InlineImageTextView) view.findViewById(R.id.group_chat_title);
                holder.messageView = (InlineImageTextView) view.findViewById(R.id.group_chat_message);
                holder.dateView = (TextView) view.findViewById(R.id.group_chat_date);

                view.setTag(holder);

                return view;
            }

            // Caches the three row views so bindView can skip repeated findViewById lookups.
            final class ViewHolder {
                InlineImageTextView titleView;
                InlineImageTextView messageView;
                TextView dateView;
            }

            @Override
            public boolean isEnabled(int position) {
                // For example, a non-admin in selection mode gets false for every row, while an
                // admin gets false only for the group's default conversation. Outside selection
                // mode the base class decides.
                boolean isEnabled;
                // While selecting, only owners may pick deletable conversations
                if (selectionHelper != null && selectionHelper.isActionModeActive()
                        && (!groupManager.getGroup(groupUri).isAdmin
                        || ((Chat) listAdapter.getItem(position)).groupDefault)) {
                    // The snackbar is shown each time a blocked row is checked, so the user is
                    // told why the row cannot be picked.
                    UiUtils.showSnackbarWithDuration(GroupChatListActivity.this,
                            getResources().getString(R.string.group_cannot_delete_conversation),
                            Snackbar.LENGTH_SHORT);
                    isEnabled = false;
                } else {
                    isEnabled = super.isEnabled(position);
                }

                return isEnabled;
            }
        };

        // The wrapper gets three columns before it is attached to the list.
        decoratedAdapter = new ParticipantListAdapter(this, listAdapter);
        decoratedAdapter.numColumns = 3;

        list.setAdapter(decoratedAdapter);

        // Created last, once the list and toolbar exist. isEnabled checks this field for null
        // because it stays unset until this line runs.
        selectionHelper = new ContextualMenuHandler<Chat>(this, this, list, R.id.main_toolbar);
    }

    //Reload list when activity resumes
    @Override
    public void onResume() {
        super.onResume();
        // The refresher runs only while the screen is in front, because onPause stops it.
        toolbar.groupRefresher.start();

        decoratedAdapter.resume();
    }

    @Override
    public void onPause() {
        toolbar.groupRefresher.stop();
        super.onPause();
        decoratedAdapter.pause();

        //exit action mode when leaving the screen
        selectionHelper.finishActionMode();
    }

    @Override
    public void onDestroy() {
        // The null checks and the clearing afterwards make each of these two releases happen at
        // most once.
        if (decoratedAdapter != null) {
            decoratedAdapter.release();
            decoratedAdapter = null;
        }
        if (toolbar != null) {
            toolbar.releaseViews();
            toolbar = null;
        }
        selectionHelper.release();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_chatlist_menu, menu);

        // Returns the base class's result, which decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;

        // Only the start-chat item is handled here. Every other id goes to the base class, and its
        // result is returned.
        switch(item.getItemId()){
            case R.id.group_chatlist_menu_start_chat:
                GroupUtils.showNewChatDialog(this, groupUri);
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
        }

        return success;
    }

    @Override
    public final void onItemClicked(Object object) {
        // The object is cast to Chat, so the selection handler must pass items of that type.
        Chat item = (Chat) object;

        if(!forResult) {
            Intent intent = new Intent(this, GroupConversationActivity.class);
            intent.putExtra("groupConversationUri", item.uri);
            intent.putExtra("groupUri", groupUri);
            startActivity(intent);
        }else{
            // Reuses the launching intent as the result data, so any extras the caller sent come
            // back with the two uris added.
            Intent data = getIntent();
            data.putExtra("groupConversationUri", item.uri);
            data.putExtra("groupUri", groupUri);

            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public final void populateMenu (ActionMode mode, Menu menu, ArrayList selected) {
        // With nothing selected the menu is left as it was. Otherwise it is rebuilt from the
        // delete menu, and the title becomes the first selected conversation's name unless that
        // name is empty.
        if (selected.size() > 0) {
            menu.clear();
            mode.getMenuInflater().inflate(R.menu.actionmode_group_chat_list, menu);

            Chat conversation = (Chat) selected.get(0);
            if (conversation != null) {
                if (!conversation.name.isEmpty()) {
                    selectionHelper.setTitle(conversation.name);
                }
            }
        }
    }

    @Override
    public final boolean handleItemClick(MenuItem item, ArrayList selected) {
        boolean success = false;

        Logger.logGesture("ActionMode delete chat item Clicked", GroupChatListActivity.class);

        // Only the first selected conversation is deleted, even when more than one is picked.
        if (selected.size()>0) {
            Chat oldChat = (Chat) selected.get(0);
            // Sends the delete request and asks the list to refresh, then writes an empty string
            // as the setting keyed by the conversation's uri.
            groupManager.sendRequest(GroupStore.DefaultGroupListener.groupConversationDelete(oldChat.uri));
            listAdapter.notifyDataSetChanged();
            groupManager.putSetting(oldChat.uri, "");
            success = true;
        }
        return success;
    }

    @Override
    public final String toTitle(Object item) {
        // Supplies null for every item.
        return null;
    }
}
