/*
 * Holds page-loading state for one BaliWatchedActivity, starting as not loaded with pageIndex -1
 * and MEDIUM priority; nothing in the class changes these fields afterwards.
 */
package com.norvanor.injection;

import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.util.UrlFetcher;

public final class PageLoadState
{
  private final BaliWatchedActivity view;
  private boolean loaded;
  private int pageIndex;
  private UrlFetcher.Priority priority;
  
  protected PageLoadState(BaliWatchedActivity view)
  {
    this.view = view;
    loaded = false;
    pageIndex = -1;
    priority = UrlFetcher.Priority.MEDIUM;
  }
}
