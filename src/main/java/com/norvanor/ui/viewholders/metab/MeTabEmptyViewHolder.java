/*
 * A row with nothing to fill: bind ignores its event, so it accepts any UiEvent, including null.
 */
package com.norvanor.ui.viewholders.metab;

import android.view.View;

import com.norvanor.ui.c.UiEvent;

public final class MeTabEmptyViewHolder extends MeTabBaseViewHolder {
    public MeTabEmptyViewHolder(View view) {
        super(view);
    }

    @Override
    public final void bind(UiEvent uiEvent) {
    }
}
