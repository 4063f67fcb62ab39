package com.norvanor.ui.messages;

import com.norvanor.chat.Message;

/**
 * What a file or picture transfer card does with its message when the user accepts it, declines
 * it or cancels a transfer that is under way.
 */
public interface FileTransferListener {
    void onAccept(Message message);

    void onDecline(Message message);

    void cancelTransfer(Message message);
}
