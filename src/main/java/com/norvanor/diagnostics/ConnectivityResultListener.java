/*
 * Receives the outcome of one connectivity check, one text per probe.
 */
package com.norvanor.diagnostics;

public interface ConnectivityResultListener {
    void onResult(int mode, String uciResult, String googleResult, String goodsResult, String iosResult, float duration, String publicIp);
}
