/*
 * Base for one-shot stream consumers: handleMessage accepts one terminal message, passing binary
 * data to onStreamData or logging a stream error, and then marks the handler finished.
 */
package com.norvanor.avatar.cache;

import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.google.common.base.Preconditions;

public abstract class StreamHandler {
    private boolean finished = false;

    public final void handleMessage(ServiceLayerMessage message) {
        // A call after completion throws IllegalStateException. A message that is neither binary
        // nor an error leaves the handler open.
        Preconditions.checkState(!finished);
        if (message.hasBinaryData()) {
            finished = true;
            onStreamData(message.data);
        } else if (message.type.equals("streamError")) {
            Logger.error("Stream error :(");
            finished = true;
        }
    }

    protected abstract void onStreamData(byte[] bytes);
}
