package com.norvanor.ui;

import android.view.View;

/**
 * Click on the overlay that covers a missing or expired ad: it closes the screen that shows it.
 */
public final class NoAdOverlayClickListener implements View.OnClickListener {
    final NoAdPresenter presenter;

    public NoAdOverlayClickListener(NoAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onClick(View v) {
        this.presenter.activity.finish();
    }
}
