package com.norvanor.ui.activities;

import android.os.Bundle;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.bali.ui.channels.ChannelsMainToolbar;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.presenter.ChannelChatsPresenter;
import com.norvanor.ui.views.ChannelDataSource;
import com.norvanor.ui.views.ChannelLobbyChatsPaneView;

/**
 * The chats of an owned channel, opened from the channel lobby's chats pane for the channel the
 * Intent names under "bbm_channel_uri" (read by ChannelBaseActivity); the pane and its presenter
 * are wired as the lobby wires them.
 */
public class ChannelChatListActivity extends ChannelBaseActivity {
    // Filled in by getActivityComponent().inject(this).
    SafeValidator chatManager;
    private ChannelLobbyChatsPaneView chatsPane;
    private ChannelsMainToolbar toolbar;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_channel_chat_list);
        this.toolbar = (ChannelsMainToolbar) findViewById(R.id.channels_main_toolbar);
        setupToolbarWithTitle(this.toolbar, "");
        // The toolbar shows the channel's name and avatar, as the channel's other screens bind it.
        this.toolbar.bindChannel(this, getChannelUri());
        this.chatsPane = (ChannelLobbyChatsPaneView) findViewById(R.id.channel_chats_area);
        // The presenter is assigned before onResume, which calls it.
        this.chatsPane.presenter = new ChannelChatsPresenter(this.chatsPane, new ChannelDataSource(Alaskaki.getDataModel()));
        this.chatsPane.context = this;
        this.chatsPane.setChannel(getChannelUri());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.toolbar.refreshTask.start();
        this.chatsPane.presenter.onPrimaryAction();
    }

    @Override
    public void onPause() {
        this.chatsPane.presenter.onCancel();
        this.toolbar.refreshTask.stop();
        super.onPause();
    }
}
