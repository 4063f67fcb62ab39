/*
 * Handles the deny button by logging the tap and then closing the consent screen as cancelled,
 * without sending any authorizeApp request.
 */
package com.norvanor;

import android.app.Activity;
import android.view.View;

import com.norvanor.log.Logger;

final class SdkInterfaceDenyClickListener implements View.OnClickListener {
    final SdkInterfaceActivity activity;

    SdkInterfaceDenyClickListener(SdkInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("SdkInterfaceActivity: User deny button tapped");
        // No extras are set, so the caller's context is not echoed.
        this.activity.setResult(Activity.RESULT_CANCELED);
        // The result is set before finish so that the caller receives the cancellation.
        this.activity.finish();
    }
}
