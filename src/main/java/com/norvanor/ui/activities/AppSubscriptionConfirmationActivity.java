/*
 * Shows an AppSubscriptionConfirmationFragment for the "app_id" extra, with all intent extras as
 * its arguments, below a close button in the same layout as the details screen. The close button's
 * enabled state decides whether back navigation works. Any activity result only re-enables that
 * button; the result is neither forwarded to super nor inspected.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.log.Logger;
import com.norvanor.ui.fragments.AppSubscriptionConfirmationFragment;
import com.norvanor.util.UiUtils;

public class AppSubscriptionConfirmationActivity extends BaliWatchedActivity {
    protected AppSubscriptionConfirmationFragment fragment;
    private Button closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);
        // The fragment and close button are set up only when finishIfFalse returns false;
        // otherwise closeButton stays unset.
        if (!UiUtils.finishIfFalse(this, !TextUtils.isEmpty(getIntent().getStringExtra("app_id")), "Must provide a app ID to activity")) {
            this.fragment = new AppSubscriptionConfirmationFragment();
            this.fragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.store_fragment_container, this.fragment);
            // No commit while finishing; commitAllowingStateLoss still commits after state was
            // saved.
            if (!isFinishing()) {
                ft.commitAllowingStateLoss();
            }
            this.closeButton = (Button) findViewById(R.id.store_close);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.logGesture("Close button clicked", AppSubscriptionConfirmationActivity.class);
                    AppSubscriptionConfirmationActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the close button is disabled.
        if (this.closeButton.isEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugWithClass("onActivityResult", AppSubscriptionConfirmationActivity.class);
        // Every result, whatever its codes or data, re-enables close; super.onActivityResult is
        // not called, so nothing is passed on from here.
        if (!this.closeButton.isEnabled()) {
            this.closeButton.setEnabled(true);
        }
    }
}
