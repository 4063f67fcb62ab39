package com.norvanor.nativeservice;

/**
 * Reported by ServiceConnection2.getState; DelegatingConnection reports DISCONNECTED whenever it
 * has no delegate.
 */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    FAILED
}
