// Stand-in for the StickyGridHeaders library (com.tonicartos.widget.stickygridheaders), which no registry serves: a plain GridView that shows the adapter's items; section headers are not drawn.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class StickyGridHeadersGridView extends GridView {
    private boolean stickyHeaderTranslucent;
    private boolean headersSticky = true;

    public StickyGridHeadersGridView(Context context) {
        super(context);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Headers are not drawn here, so whether they stick only is remembered. */
    public void setAreHeadersSticky(boolean sticky) {
        this.headersSticky = sticky;
    }

    public void setStickyHeaderIsTranscluent(boolean translucent) {
        this.stickyHeaderTranslucent = translucent;
    }

    /**
     * Called when a section header is long-pressed; since this stand-in draws no headers, it is
     * kept for the caller and never called.
     */
    public interface OnHeaderLongClickListener {
        boolean onHeaderLongClick(View header);
    }

    private OnHeaderLongClickListener headerLongClickListener;

    public void setOnHeaderLongClickListener(OnHeaderLongClickListener listener) {
        this.headerLongClickListener = listener;
    }

    /**
     * Teardown: drops the adapter, so the grid no longer observes it.
     */
    public void releaseAdapter() {
        setAdapter(null);
    }
}
