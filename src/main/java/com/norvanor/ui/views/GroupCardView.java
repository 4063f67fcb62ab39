/*
 * Card view that holds a group URI in an observable value which subclasses read through
 * getGroupUri.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for card views bound to a group URI
 */
public abstract class GroupCardView extends CardView
{
    /**
     * Starts as the empty string, so getGroupUri logs a warning until setGroupUri is called.
     */
    protected ObservableValue<String> groupUri = new ObservableValue<>("");
    protected List<Runnable> runnables = new ArrayList<Runnable>();

    public GroupCardView(Context context)
    {
        super(context);
    }

    public GroupCardView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GroupCardView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setGroupUri(String groupUri)
    {
        this.groupUri.setValue(groupUri);
    }

    protected String getGroupUri()
    {
        // An empty URI is only logged; it is still returned to the caller.
        String result = groupUri.get();
        if (TextUtils.isEmpty(result))
        {
            Logger.warn("groupUri is empty");
        }
        return result;
    }
}
