package com.norvanor.desktop

import com.norvanor.core.NativeServiceLayer

/**
 * Carries the native service layer together with a parsed protocol message.
 */
class ServiceLayerAdapter(val serviceLayer: NativeServiceLayer)
