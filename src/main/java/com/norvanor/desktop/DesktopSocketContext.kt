/*
 * Holds a service layer together with a replaceable WebSocket reference.
 */
package com.norvanor.desktop

import com.norvanor.nativeservice.ServiceLayer
import okhttp3.WebSocket

class DesktopSocketContext(mServiceLayer: ServiceLayer) {
    var webSocket: WebSocket? = null
    val serviceLayer: ServiceLayer = mServiceLayer
}
