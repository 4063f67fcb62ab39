package com.norvanor.ui.messages;

/**
 * What a one-to-one conversation screen does for its message list: send read and shown receipts,
 * and switch the list's stack-from-end mode off or back on.
 */
public interface MessageDecorator {
    void onMessageRead(long messageId);

    void onMessageShown(String uri, long messageId);

    void onStackFromEndDisabled();

    void onStackFromEndRequested();
}
