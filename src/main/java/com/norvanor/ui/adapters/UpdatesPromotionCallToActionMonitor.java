package com.norvanor.ui.adapters;

import android.text.TextUtils;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ads.Promotion;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;

/**
 * Sets the promotion's call-to-action button from whether its channel is already one of the
 * user's channels, and the promotion's label.
 */
final class UpdatesPromotionCallToActionMonitor extends ObservableMonitor {
    final UpdatesAdapter updatesAdapter;
    final Promotion promotion;
    final UpdatesAdapter.AdHolder holder;

    UpdatesPromotionCallToActionMonitor(UpdatesAdapter updatesAdapter, Promotion promotion, UpdatesAdapter.AdHolder holder) {
        super((byte) 0);
        this.updatesAdapter = updatesAdapter;
        this.promotion = promotion;
        this.holder = holder;
    }

    @Override
    protected final void evaluate() throws ObservableException {
        // Only a confirmed YES hides the button. NO and MAYBE both show it.
        if (Alaskaki.getDataModel().getLocalChannelUri(this.promotion.channelUri) == TriState.YES) {
            this.holder.callToAction.setVisibility(View.GONE);
            return;
        }
        // This restores the button after an earlier evaluation hid it.
        this.holder.callToAction.setVisibility(View.VISIBLE);
        // Fall back to the generic "open" label when no usable call-to-action text is set
        if (StringUtils.isEmpty(this.promotion.callToAction) || TextUtils.equals(this.promotion.callToAction, "NO_BUTTON")) {
            this.holder.callToAction.setText(this.updatesAdapter.activity.getString(R.string.open));
        } else {
            this.holder.callToAction.setText(this.promotion.callToAction);
        }
    }
}
