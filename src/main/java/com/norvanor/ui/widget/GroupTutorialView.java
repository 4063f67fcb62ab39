/*
 * Inflates the group tutorial layout, mirrors its two line images horizontally under a
 * right-to-left layout, and passes the view to attachTouchDismiss from TouchDismissPopup.
 */
package com.norvanor.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.norvanor.R;
import com.norvanor.util.UiUtils;

public final class GroupTutorialView extends TouchDismissPopup {
    public GroupTutorialView(Context context) {
        View tutorialView = LayoutInflater.from(context).inflate(R.layout.view_group_tutorial, null);
        ImageView topLine = (ImageView) tutorialView.findViewById(R.id.top_line);
        ImageView bottomLine = (ImageView) tutorialView.findViewById(R.id.bottom_line);
        // Both branches set scaleX, so each construction takes its orientation from the current
        // layout direction.
        if (UiUtils.isRtlLayout()) {
            topLine.setScaleX(-1.0f);
            bottomLine.setScaleX(-1.0f);
        } else {
            topLine.setScaleX(1.0f);
            bottomLine.setScaleX(1.0f);
        }
        if (UiUtils.isAtMostKitKat()) {
            // Adds 25 dp of top padding, converted to pixels for this
            // display.
            tutorialView.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, context.getResources().getDisplayMetrics()), 0, 0);
        }
        attachTouchDismiss(tutorialView);
    }
}
