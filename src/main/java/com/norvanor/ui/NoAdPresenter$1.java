package com.norvanor.ui;

import android.view.View;

/**
 * Click on the overlay that covers a missing or expired ad: it closes the screen that shows it.
 */
public final class NoAdPresenter$1 implements View.OnClickListener {
    final NoAdPresenter this$0;

    public NoAdPresenter$1(NoAdPresenter this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void onClick(View v) {
        this.this$0.activity.finish();
    }
}
