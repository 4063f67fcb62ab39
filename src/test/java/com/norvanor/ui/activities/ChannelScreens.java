package com.norvanor.ui.activities;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.async.ObservableList;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.Channel;
import com.norvanor.chat.core.EntityKey;

/** For the channel screens' tests: a channel the local user makes through the app's data model. */
final class ChannelScreens {
    private ChannelScreens() {
    }

    /** Connects the app to the core and makes a public channel with comments on; returns its uri. */
    static String connectAndCreateChannel(String name) throws Exception {
        CoreConnection.connect();
        ObservableList<Channel> channels = Alaskaki.getDataModel().observeRequest(new EntityKey("channel"), Channel.class);
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.channelCreate("1", true, true, name, "", false, true, false));
        CoreConnection.await(() -> channels.size() == 1);
        return channels.get(0).uri;
    }
}
