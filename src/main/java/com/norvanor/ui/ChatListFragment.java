package com.norvanor.ui;

import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.UserProfile;

/**
 * On setup, the base class is set up first, then each of the four data sources that is set is
 * disposed or stopped.
 */
public class ChatListFragment  extends ToolbarHolder {

    private ComputedValue<UserProfile> messageStore;
    private ObservableMonitor presenceSource;
    private ConditionalMonitor roomLoader;
    private ConditionalMonitor contactLoader;

    @Override
    public final void onSetup() {
        super.onSetup();

        if (this.messageStore != null) {
            this.messageStore.dispose();
        }
        if (this.presenceSource != null) {
            this.presenceSource.stop();
        }
        if (this.roomLoader != null) {
            this.roomLoader.stop();
        }
        if (this.contactLoader != null) {
            this.contactLoader.stop();
        }
    }
}
