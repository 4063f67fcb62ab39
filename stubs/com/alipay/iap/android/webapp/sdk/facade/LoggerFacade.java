// Stand-in for the DANA payment kit's behaviour logger: writes the behaviour to logcat.
package com.alipay.iap.android.webapp.sdk.facade;

import com.alipay.iap.android.webapp.sdk.util.DanaLog;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

public final class LoggerFacade {
    private LoggerFacade() {
    }

    public static void logBehavior(String tag, Behavor behavor) {
        DanaLog.d(tag == null ? "Behavior" : tag, behavor.toString());
    }
}
