/*
 * Common contract for an ad wrapper that exposes its placement id, view, loading state, visibility
 * and teardown.
 */
package com.norvanor.util;

public interface Ad {


    public void setListener(AdLoadListener listener);

    public String getPlacementId();

    public Object getView();

    public boolean isLoading();

    public void destroy();

    public boolean isShown();
}
