/*
 * Wraps a NativeServiceLayer so it can be passed alongside protocol messages.
 */
package com.norvanor.desktop

import com.norvanor.nativeservice.NativeServiceLayer

class ServiceLayerAdapter(val serviceLayer: NativeServiceLayer)
