/*
 * Collects the results of the four probes when the timer fires and passes them, with the check's
 * mode and public IP, to the check's listener.
 */
package com.norvanor.diagnostics;

import java.util.TimerTask;

final class ConnectivityReportTask extends TimerTask {
    final ConnectivityCheck check;
    final HostnameResolver uciResolver;
    final HostnameResolver googleResolver;
    final HttpsRequester goodsRequester;
    final HttpsRequester iosRequester;

    ConnectivityReportTask(ConnectivityCheck check, HostnameResolver uciResolver, HostnameResolver googleResolver, HttpsRequester goodsRequester, HttpsRequester iosRequester) {
        this.check = check;
        this.uciResolver = uciResolver;
        this.googleResolver = googleResolver;
        this.goodsRequester = goodsRequester;
        this.iosRequester = iosRequester;
    }

    @Override
    public final void run() {
        String uciResult = uciResolver.result;
        String googleResult = googleResolver.result;
        String goodsResult = goodsRequester.result;
        String iosResult = iosRequester.result;
        // Reports the slower of the two HTTPS requests; e.g. 2.3 and 60.0 (an unfinished request
        // keeps its 60-second default) give 60.0.
        float duration = Math.max(goodsRequester.durationSeconds, iosRequester.durationSeconds);
        check.listener.onResult(check.mode, uciResult, googleResult, goodsResult, iosResult, duration, check.publicIp);
    }
}
