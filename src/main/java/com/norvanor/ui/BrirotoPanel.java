package com.norvanor.ui;

import android.content.Context;

/**
 * The lower panel that shares a location through the Briroto kit for a chosen time; the input
 * panel hands it the duration picked.
 */
public abstract class BrirotoPanel extends ContextAwareLayout {
    public BrirotoPanel(Context context) {
        super(context, (byte) 0);
    }

    public abstract void setDuration(int duration);
}
