/*
 * Forwards a click on any view to the target view through performClick, so the target's own click
 * handling runs; with a null target, clicks do nothing.
 */
package com.norvanor.bali.ui.main.base;

import android.view.View;

public final class ToolbarClickListener implements View.OnClickListener {
    final MonitoredFragment fragment;
    final View target;

    public ToolbarClickListener(MonitoredFragment fragment, View target) {
        super();
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (target != null) {
            target.performClick();
        }
    }

}
