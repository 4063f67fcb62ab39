/*
 * A bare View whose getContextMenuInfo returns whatever was last passed to setContextMenuInfo.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;

/**
 * View that reports the context menu info given to it through setContextMenuInfo.
 */
public final class ContextMenuView extends View
{
    /**
     * Stays null until setContextMenuInfo is called, and getContextMenuInfo returns null in that
     * case.
     */
    private ContextMenu.ContextMenuInfo contextMenuInfo;

    public ContextMenuView(final Context context)
    {
        super(context);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        return this.contextMenuInfo;
    }

    public void setContextMenuInfo(final ContextMenu.ContextMenuInfo contextMenuInfo)
    {
        this.contextMenuInfo = contextMenuInfo;
    }

}
