/*
 * Opens the nested setup activity on every resume. When the result for request code 0 returns, it
 * stores the result code in LoginWrapperActivity.activeInstances and finishes with no transition
 * animation.
 */
package com.norvanor.setup;

import android.content.Intent;

import com.norvanor.log.Logger;

public final class SetupWrapperActivity extends SetupLauncherActivity {
    @Override
    protected void onResume() {
        super.onResume();
        launchNestedActivity();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.logLifecycle("onActivityResult", getClass());
        switch (requestCode) {
        case 0:
            LoginWrapperActivity.activeInstances = resultCode;
            finish();
            overridePendingTransition(0, 0);
            break;

        default:
            break;
        }
    }
}
