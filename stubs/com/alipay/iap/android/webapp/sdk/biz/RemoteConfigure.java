// Stand-in for the DANA payment kit's remote configuration query: there is no configuration server here, so the answer is null.
package com.alipay.iap.android.webapp.sdk.biz;

import com.alipay.iap.android.webapp.sdk.config.ConfigData;

public final class RemoteConfigure {
    public interface QueryRemoteConfigureCallback {
        void onResult(ConfigData result);
    }

    public void queryRemoteConfigure(QueryRemoteConfigureCallback callback) {
        callback.onResult(null);
    }
}
