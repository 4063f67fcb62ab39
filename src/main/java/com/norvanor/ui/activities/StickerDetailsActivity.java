/*
 * Builds the Intent for a sticker pack's detail screen and hosts the detail fragment while
 * purchases run through PaymentController. onCreate obtains the controller for this activity and
 * onDestroy disposes it, so the two bracket the screen's life. onActivityResult lets the
 * controller claim results first and then re-enables the close button. setCloseEnabled lets other
 * code lock both Close and Back.
 */
package com.norvanor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.store.PaymentController;
import com.norvanor.ui.fragments.StickerDetailFragment;

/**
 * Hosts StickerDetailFragment for the "pack_id" extra. While the close button is disabled, Back is
 * ignored too.
 */
public class StickerDetailsActivity extends BaliWatchedActivity {
    private Button closeButton;

    /**
     * onCreate also reads "showStickerDetail" and "externalStickerId", which are not set here, so
     * they arrive as null unless the caller adds them. viewSource travels as a Serializable.
     */
    public static Intent createIntent(Context context, String packId, boolean updateAfterPurchase, int storeGridLocation, EventTracker.StickerSource viewSource) {
        Intent intent = new Intent(context, StickerDetailsActivity.class);
        intent.putExtra("pack_id", packId);
        intent.putExtra("updateAfterPurchase", updateAfterPurchase);
        intent.putExtra("storeGridLocation", storeGridLocation);
        intent.putExtra("viewSource", viewSource);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_details);
        Intent intent = getIntent();
        if (savedInstanceState == null) {
            // Absent extras fall back to false for updateAfterPurchase and -1 for
            // storeGridLocation. commitAllowingStateLoss commits even after state has been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.store_fragment_container, StickerDetailFragment.newInstance(intent.getStringExtra("pack_id"),
                            intent.getStringExtra("showStickerDetail"), intent.getBooleanExtra("updateAfterPurchase", false),
                            (EventTracker.StickerSource) intent.getSerializableExtra("viewSource"),
                            intent.getIntExtra("storeGridLocation", -1), intent.getStringExtra("externalStickerId")))
                    .commitAllowingStateLoss();
        }
        // setCloseEnabled and onBackPressed use closeButton, so they rely on onCreate having
        // reached this line first.
        closeButton = (Button) findViewById(R.id.store_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("Close button clicked", StickerDetailsActivity.class);
                finish();
            }
        });
        // Called for its effect of setting up the controller with this activity; the result is not
        // kept, and onDestroy releases it with dispose.
        PaymentController.getInstance((Context) this);
    }

    public final void setCloseEnabled(boolean newState) {
        closeButton.setEnabled(newState);
    }

    @Override
    public void onBackPressed() {
        if (closeButton.isEnabled()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        PaymentController.dispose();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results the controller does not handle go on to the default handling.
        if (!PaymentController.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // The close button is re-enabled after every result, whether or not the controller handled
        // it.
        setCloseEnabled(true);
    }
}
