/*
 * Shows a wallet row from the PayBadge in a UiEvent.SelectionEvent: its label and icon resource,
 * with the badge view hidden. A tap on setting_layout is passed to the WalletClickListener given
 * at construction, if there is one; the holder itself starts nothing.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.R;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.ui.state.PickerState;
import com.norvanor.ui.views.BadgeTextView;

public class MeTabWalletViewHolder extends MeTabBaseViewHolder {
    @BindView(R.id.setting_icon)
    ImageView         icon;
    /**
     * May be null, in which case onClick ignores taps.
     */
    WalletClickListener listener;
    @BindView(R.id.setting_name)
    TextView          name;
    @BindView(R.id.setting_exclamation)
    BadgeTextView     mMark;

    public interface WalletClickListener {
        void onWalletSelected();
    }

    public MeTabWalletViewHolder(View view, WalletClickListener walletClickListener) {
        super(view);
        ButterKnife.bind(this, view);
        this.listener = walletClickListener;
    }

    @OnClick(R.id.setting_layout)
    public void onClick() {
        if (this.listener != null) {
            this.listener.onWalletSelected();
        }
    }

    @Override
    public final void bind(UiEvent uiEvent) {
        // Any other UiEvent subtype makes this cast throw ClassCastException.
        PickerState.PayBadge payBadge = ((UiEvent.SelectionEvent) uiEvent).payload;
        this.name.setText(payBadge.label);
        this.icon.setImageResource(payBadge.iconRes);
        // The badge is always hidden for this row.
        this.mMark.setVisibility(View.GONE);
    }
}
