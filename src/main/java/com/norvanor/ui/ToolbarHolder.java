package com.norvanor.ui;

import android.view.View;
import android.widget.ImageView;

import com.google.b.a.i;

/**
 * Holds the action bar and avatar for a toolbar. Subclasses hook into onSetup.
 */
public class ToolbarHolder
{
    protected i<android.support.v7.app.a_2> actionBar;
    protected i<ImageView> avatarView;

    public ToolbarHolder()
    {
        // actionBar is not set here. It must be assigned before findViewById is called.
        avatarView = i.e();
    }

    public void onSetup()
    {
        // Empty by default; subclasses may override
    }

    public final View findViewById(int id)
    {
        // Returns null unless actionBar.b() holds.
        return actionBar.b() ? actionBar.c().c().findViewById(id) : null;
    }
}
