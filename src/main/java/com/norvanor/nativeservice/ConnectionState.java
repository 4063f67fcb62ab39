package com.norvanor.nativeservice;

/**
 * Reported by ServiceLayerConnection.getState; DelegatingConnection reports DISCONNECTED whenever it
 * has no delegate.
 */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED
}
