/*
 * Callback contract shared by ChannelCallbackDispatcher and the channel callbacks: each routed
 * service-layer message arrives through onResponse.
 */
package com.norvanor.ui.animation;

import com.norvanor.nativeservice.ServiceLayerMessage;

public interface ResponseListener {
    void onResponse(ServiceLayerMessage message);
}
