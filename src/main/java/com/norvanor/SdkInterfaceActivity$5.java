package com.norvanor;

import android.view.View;

import com.norvanor.log.Logger;

final class SdkInterfaceActivity$5 implements View.OnClickListener {
    final SdkInterfaceActivity this$0;

    SdkInterfaceActivity$5(SdkInterfaceActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onClick(View view) {
        Logger.info("SdkInterfaceActivity: User deny button tapped");
        // 0 is RESULT_CANCELED. No extras are set, so the caller's context is not echoed.
        this.this$0.setResult(0);
        this.this$0.finish();
    }
}
