/*
 * Shows an AppDetailsFragment for the "app_id" extra, with all intent extras as its arguments,
 * below a close button. The close button's enabled state gates both the button and back
 * navigation. setCloseEnabled lets callers change it, and onActivityResult re-enables it after
 * offering the result to PaymentController. A PaymentController is taken in onCreate and disposed
 * in onDestroy.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.store.PaymentController;
import com.norvanor.ui.fragments.AppDetailsFragment;
import com.norvanor.log.Logger;
import com.norvanor.util.UiUtils;

public class AppDetailsActivity extends BaliWatchedActivity {
    protected AppDetailsFragment fragment;
    private Button closeButton;
    private PaymentController paymentController;

    public enum ItemKind {
        SUBSCRIPTION,
        APPLINK,
        UNSPECIFIED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);
        // Setup runs only when finishIfFalse returns false; otherwise the fragment, close button
        // and payment controller are all left unset.
        if (!UiUtils.finishIfFalse(this, !TextUtils.isEmpty(getIntent().getStringExtra("app_id")), "Must provide a app ID to activity")) {
            this.fragment = new AppDetailsFragment();
            this.fragment.setArguments(getIntent().getExtras());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.store_fragment_container, this.fragment);
            // The commit is skipped when the activity is already finishing;
            // commitAllowingStateLoss still commits if state was already saved.
            if (!isFinishing()) {
                ft.commitAllowingStateLoss();
            }
            this.closeButton = (Button) findViewById(R.id.store_close);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.logGesture("Close button clicked", AppDetailsActivity.class);
                    AppDetailsActivity.this.finish();
                }
            });
            this.paymentController = PaymentController.getInstance((Context) this);
        }
    }

    public final void setCloseEnabled(boolean newState) {
        // The button is written only when the requested state differs from the current one.
        if (this.closeButton.isEnabled() != newState) {
            this.closeButton.setEnabled(newState);
        }
    }

    @Override
    public void onBackPressed() {
        // While close is disabled, back is ignored as well, so the screen cannot be left either
        // way.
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
        // The null check and reset make dispose run at most once for the controller taken in
        // onCreate.
        if (this.paymentController != null) {
            PaymentController.dispose();
            this.paymentController = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugWithClass("onActivityResult", AppDetailsActivity.class);
        // PaymentController gets the first chance at every result, and only unhandled ones reach
        // super.
        if (PaymentController.handleActivityResult(requestCode, resultCode, data)) {
            Logger.info("onActivityResult handled by PaymentController.");
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // Close is re-enabled after every result, whether or not PaymentController handled it.
        setCloseEnabled(true);
    }
}
