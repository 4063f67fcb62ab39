/*
 * Builds a tip popup either from the standard tip layout, filled with the given title, body and
 * image resource ids, or from any layout id passed in; both constructors hand the view to
 * attachTouchDismiss.
 */
package com.norvanor.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;

public final class TechTipView extends TouchDismissPopup {
    public TechTipView(Context context, int titleRes, int messageRes, int imageRes) {
        View tipView = LayoutInflater.from(context).inflate(R.layout.view_tech_tip, null);
        ((TextView) tipView.findViewById(R.id.tech_tip_title)).setText(titleRes);
        ((TextView) tipView.findViewById(R.id.tech_tip_body)).setText(messageRes);
        ((ImageView) tipView.findViewById(R.id.tech_tip_image)).setImageResource(imageRes);
        attachTouchDismiss(tipView);
    }

    public TechTipView(Context context, int layoutId) {
        // Nothing is filled in here, so the given layout has to carry its own content.
        attachTouchDismiss(LayoutInflater.from(context).inflate(layoutId, null));
    }
}
