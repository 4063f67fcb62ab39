/*
 * Holds an optional action bar and avatar view for a toolbar, with an empty setup hook for
 * subclasses and a view lookup inside the custom view.
 */
package com.norvanor.ui;

import android.view.View;
import android.widget.ImageView;

import com.google.common.base.Optional;

public class ToolbarHolder
{
    /**
     * Not assigned by the constructor, so it must be set before findViewById runs.
     */
    protected Optional<android.support.v7.app.ActionBar> actionBar;
    protected Optional<ImageView> avatarView;

    public ToolbarHolder()
    {
        avatarView = Optional.absent();
    }

    public void onSetup()
    {
        // Empty by default; subclasses may override
    }

    public final View findViewById(int id)
    {
        // Returns null unless actionBar.isPresent() holds.
        return actionBar.isPresent() ? actionBar.get().getCustomView().findViewById(id) : null;
    }
}
