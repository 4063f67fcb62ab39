/*
 * Callbacks for cancel, a primary action, and a secondary action given a channel id.
 */
package com.norvanor.ui.base;

public interface ProfileActions {
    void onCancel();

    void onPrimaryAction();

    void onSecondaryAction(String channelId);
}
