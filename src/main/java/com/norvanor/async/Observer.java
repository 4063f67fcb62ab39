package com.norvanor.async;

/**
 * A callback invoked when an observed dependency reports a change.
 */
public interface Observer
{
    public void onChanged();
}
