/*
 * A Me-tab row for the user's PIN, taken from a UiEvent.ProfileEvent. With no vanity PIN, it shows
 * the first regular PIN in upper case and grey, plus a tap prompt that opens
 * CustomPinCreateActivity. With a vanity PIN, it shows that PIN as is in new_fab_color, and the
 * prompt is hidden with no listener. A null profile hides the prompt and clears the text. Every
 * path goes through updatePinView, which sets the prompt's visibility and listener and the PIN
 * text together.
 */
package com.norvanor.ui.viewholders.metab;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.CustomPinCreateActivity;
import com.norvanor.ui.c.UiEvent;

import java.util.Locale;

public class MeTabPinViewHolder extends MeTabBaseViewHolder {
    @BindView(R.id.pin)
    TextView pin;
    @BindView(R.id.tap_on_pin_string)
    View tapOnPinLayout;

    /**
     * Taken from the item view; it is used for colours and for starting the create screen.
     */
    final Context context;

    public MeTabPinViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        this.context = itemView.getContext();
    }

    @Override
    public void bind(UiEvent uiEvent) {
        UserProfile myProfile = ((UiEvent.ProfileEvent) uiEvent).payload;
        if (myProfile != null) {
            String vanityPin = myProfile.vanityPin;
            // TextUtils.isEmpty is true for both a null and an empty vanity PIN.
            boolean cpinIsEmpty = TextUtils.isEmpty(vanityPin);
            String pinCode = "";
            // An empty list leaves pinCode as "". Locale.ENGLISH keeps the upper-casing
            // independent of the device language; for example "ab12cd" becomes "AB12CD".
            if (!myProfile.pins.isEmpty()) {
                pinCode = myProfile.pins.get(0).toUpperCase(Locale.ENGLISH);
            }
            // updatePinView sets this visibility again on every path, so its value is the one that
            // holds.
            tapOnPinLayout.setVisibility(cpinIsEmpty ? View.VISIBLE : View.GONE);
            if (cpinIsEmpty) {
                Logger.info("MeTabPinViewHolder: user's cpin is empty");
                updatePinView(View.VISIBLE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The create screen opens only while the context is a BaliWatchedActivity
                        // that is not finishing, and it is started without asking for a result.
                        if ((context instanceof BaliWatchedActivity) && !((BaliWatchedActivity) context).isFinishing()) {
                            Intent cpinSetupIntent = new Intent(context, CustomPinCreateActivity.class);
                            context.startActivity(cpinSetupIntent);
                        }
                    }
                }, pinCode);
                pin.setTextColor(context.getResources().getColor(R.color.metab_grey));
                return;
            }
            // The vanity PIN is shown exactly as stored, without the upper-casing applied to
            // regular PINs.
            updatePinView(View.GONE, null, vanityPin);
            pin.setTextColor(context.getResources().getColor(R.color.new_fab_color));
            return;
        }
        // On this path the text colour is not touched, so it keeps whatever the previous bind set.
        updatePinView(View.GONE, null, "");
    }

    /**
     * visible takes a View visibility constant, and a null listener removes tap handling. The pin
     * parameter hides the field, which is why the text is set through this.pin.
     */
    private void updatePinView(int visible, View.OnClickListener clickListener, String pin) {
        tapOnPinLayout.setVisibility(visible);
        tapOnPinLayout.setOnClickListener(clickListener);
        this.pin.setText(pin);
    }
}
