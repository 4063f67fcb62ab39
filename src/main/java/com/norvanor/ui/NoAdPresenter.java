/*
 * Pairs an activity with a fixed message string resource; BackPressListener uses its activity.
 */
package com.norvanor.ui;

import android.app.Activity;

import com.norvanor.R;

public final class NoAdPresenter  {

    public final Activity activity;
    public final int messageResId;

    public NoAdPresenter(Activity activity)
    {
        this.activity = activity;
        this.messageResId = R.string.ad_notpresent_message;
    }
}
