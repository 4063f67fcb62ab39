package com.norvanor.ui.views;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A simple wrapper around content views so that their context menu info
 * carries the holder's position, item id, view type and an extra value.
 */
public final class ContextMenuWrapperLayout extends FrameLayout {
    private final int contextExtra;
    private final View content;
    private RecyclerView.ViewHolder holder;

    /**
     * A simple wrapper around content views that allow the on context click to propagate.
     * @param contextExtra The extra data you wish to include.
     */
    public ContextMenuWrapperLayout(View content, int contextExtra) {
        // The wrapper takes on the content's layout params, so it occupies the space the content
        // would have.
        super(content.getContext());
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        setLayoutParams(layoutParams);
        this.content = content;
        addView(this.content);
        this.contextExtra = contextExtra;
    }

    /**
     * Must be called before a context menu is requested, because getContextMenuInfo reads holder
     * without a null check.
     */
    public final void setHolder(RecyclerView.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    protected final ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // Built fresh on each request, so position is the holder's position when the menu opens,
        // not when it was bound.
        return new WrappedContextMenuInfo(holder.getPosition(), holder.getItemId(), holder.getItemViewType(), contextExtra);
    }

    public static final class WrappedContextMenuInfo implements ContextMenu.ContextMenuInfo {

        public final int position;
        public final long itemId;
        public final int viewType;
        public final int extra;

        public WrappedContextMenuInfo(int position, long itemId, int viewType, int extra) {
            this.position = position;
            this.itemId = itemId;
            this.viewType = viewType;
            this.extra = extra;
        }
    }
}
