/*
 * Treats a click on any view it is attached to as a back press on the presenter's activity.
 */
package com.norvanor.ui;

import android.view.View;

public final class BackPressListener implements View.OnClickListener {


    final NoAdPresenter presenter;

    public BackPressListener(NoAdPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        presenter.activity.onBackPressed();
    }
}
