package com.norvanor.ui.animation;

import com.norvanor.nativeservice.Message2;

/**
 * Receives a service message, routed either by its cookie or by its message type.
 */
public interface ResponseListener {
    void onResponse(Message2 message);
}
