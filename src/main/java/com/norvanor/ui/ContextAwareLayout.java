package com.norvanor.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A panel that the input panel shows below the text field (attachments, more, location). The
 * input panel calls activate when it puts the panel in place and deactivate before it replaces
 * it; a panel that holds resources overrides them.
 */
public class ContextAwareLayout extends FrameLayout {
    private boolean active;

    public ContextAwareLayout(Context context, byte unused) {
        super(context);
    }

    public void activate() {
        this.active = true;
    }

    public void deactivate() {
        this.active = false;
    }
}
