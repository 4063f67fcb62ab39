package com.norvanor.desktop

import com.norvanor.nativeservice.ServiceLayer
import d.ag

/**
 * Pairs a service layer with a socket that stays null until assigned.
 */
class DesktopSocketContext(mServiceLayer: ServiceLayer) {
    var webSocket: ag? = null
    val serviceLayer: ServiceLayer = mServiceLayer
}
