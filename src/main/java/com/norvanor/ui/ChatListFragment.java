package com.norvanor.ui;

import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.UserProfile;

/**
 * On setup, the base class is set up first, then the four data sources are disposed or stopped.
 */
public class ChatListFragment  extends ToolbarHolder {

    private ComputedValue<UserProfile> messageStore;
    private ObservableMonitor presenceSource;
    private ConditionalMonitor roomLoader;
    private ConditionalMonitor contactLoader;

    @Override
    public final void onSetup() {
        super.onSetup();

        this.messageStore.dispose();
        this.presenceSource.stop();
        this.roomLoader.stop();
        this.contactLoader.stop();
    }
}
