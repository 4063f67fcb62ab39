/*
 * A Me-tab row for the user's phone number, taken from a UiEvent.LinkEvent's link. With no number,
 * an exclamation badge is shown and the number view is hidden. Otherwise the number is shown and
 * the badge is hidden. A tap opens CustomPinPhoneNumberActivity for a result, but only while no
 * number is set and the context is a BaliWatchedActivity that is not finishing.
 */
package com.norvanor.ui.viewholders.metab;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.CustomPinPhoneNumberActivity;
import com.norvanor.ui.c.UiEvent;
import com.norvanor.ui.views.BadgeTextView;

public class MeTabPhoneNumberViewHolder extends MeTabBaseViewHolder {
    @BindView(R.id.setting_exclamation)
    BadgeTextView exclamation;
    @BindView(R.id.phone_number)
    TextView phoneNumberView;

    /**
     * The number stored by the last bind; click reads it to decide whether to open the entry
     * screen.
     */
    private String phoneNumber;

    public MeTabPhoneNumberViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(UiEvent uiEvent) {
        // The event must be a UiEvent.LinkEvent; any other type throws ClassCastException.
        phoneNumber = ((UiEvent.LinkEvent) uiEvent).link;
        // Both branches below set the badge visibility again, so the final state always comes from
        // them.
        exclamation.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.VISIBLE : View.GONE);
        // TextUtils.isEmpty treats both null and "" as no number.
        if (TextUtils.isEmpty(phoneNumber)) {
            this.exclamation.setVisibility(View.VISIBLE);
            this.phoneNumberView.setVisibility(View.GONE);
            return;
        }
        this.exclamation.setVisibility(View.GONE);
        this.phoneNumberView.setText(phoneNumber);
        this.phoneNumberView.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.content_layout})
    public void click(View anchor) {
        Context context = anchor.getContext();
        // Outside a BaliWatchedActivity, or while it is finishing, a tap does nothing, not even
        // log.
        if ((context instanceof BaliWatchedActivity) && !((BaliWatchedActivity) context).isFinishing()) {
            if (TextUtils.isEmpty(this.phoneNumber)) {
                Intent intent = new Intent(context, CustomPinPhoneNumberActivity.class);
                ((BaliWatchedActivity) context).startActivityForResult(intent, 1000);
                return;
            }
            Logger.debug("MeTabPhoneNumberiewHolder: phone number is not null, ignore");
        }
    }
}
