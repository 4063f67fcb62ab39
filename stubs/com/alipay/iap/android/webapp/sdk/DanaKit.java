// Stand-in for the DANA payment kit's entry point (no registry serves the kit): there is no payment service here, so the
// account is never registered and a balance query answers "not registered" (unpaid).
package com.alipay.iap.android.webapp.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.iap.android.webapp.sdk.model.BalanceResult;
import com.alipay.iap.android.webapp.sdk.util.DanaLog;

public final class DanaKit {
    /** The kit's result code of a user with no registered wallet (the code the app matches as not registered). */
    public static final String ERROR_NOT_REGISTERED = "AE15102058020034";

    private static final DanaKit INSTANCE = new DanaKit();
    private Application application;
    private Bundle parameters;

    public interface QueryBalanceCallback {
        void onResult(BalanceResult result);
    }

    public static DanaKit getInstance() {
        return INSTANCE;
    }

    public void init(Application app, Bundle initParameters) {
        application = app;
        parameters = initParameters;
        DanaLog.d("DanaKit", "init " + initParameters.getString("IAPDanaParameterKeyServiceURLPrefix"));
    }

    public Application getApplication() {
        return application;
    }

    /** Opens the wallet's web container; there is no container here, so nothing opens. */
    public void startContainerActivity(Activity activity, Bundle parameter) {
        DanaLog.w("DanaKit", "no wallet container for " + parameter.getString("url"));
    }

    public void queryBalance(final QueryBalanceCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BalanceResult result = new BalanceResult();
                result.success = false;
                result.errorCode = ERROR_NOT_REGISTERED;
                result.errorMsg = "No wallet is registered for this user";
                callback.onResult(result);
            }
        });
    }

    public void cleanCurrentAccount() {
        DanaLog.d("DanaKit", "cleanCurrentAccount");
    }
}
