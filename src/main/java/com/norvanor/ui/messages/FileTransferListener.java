package com.norvanor.ui.messages;

import com.norvanor.chat.Message2;

/**
 * What a file or picture transfer card does with its message when the user accepts it, declines
 * it or cancels a transfer that is under way.
 */
public interface FileTransferListener {
    void onAccept(Message2 message);

    void onDecline(Message2 message);

    void cancelTransfer(Message2 message);
}
