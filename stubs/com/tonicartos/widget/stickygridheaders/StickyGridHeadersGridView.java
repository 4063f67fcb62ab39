// Stand-in for the StickyGridHeaders library (com.tonicartos.widget.stickygridheaders), which no registry serves: a plain GridView that shows the adapter's items; section headers are not drawn.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class StickyGridHeadersGridView extends GridView {
    private boolean stickyHeaderTranslucent;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setStickyHeaderIsTranscluent(boolean translucent) {
        this.stickyHeaderTranslucent = translucent;
    }
}
