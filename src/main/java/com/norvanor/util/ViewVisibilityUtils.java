/*
 * Sets the visibility of views, skipping null ones; the nested group keeps a set of registered
 * views and shows the chosen ones while setting every other registered view to GONE.
 */
package com.norvanor.util;

import android.content.res.Resources;
import android.view.View;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ViewVisibilityUtils {
  public static void setViewVisibility(View view, int visibility) {
    if (view != null) {
      view.setVisibility(visibility);
    }
  }

  public static final class ViewVisibilityGroup {
    private final Set<View> views = new HashSet<>();

    public final void setRegisteredViews(Collection<? extends View> views) {
      this.views.clear();
      this.views.addAll(views);
    }

    /**
     * Views passed in but never registered are ignored, and an empty call hides every registered
     * view.
     */
    public final void showOnlyViews(View... varargs) {
      List<View> views = Arrays.asList(varargs);

      for (View view : this.views) {
        ViewVisibilityUtils.setViewVisibility(view, views.contains(view) ? View.VISIBLE : View.GONE);
      }

    }

    /**
     * Rejects an unregistered view with IllegalStateException, naming it by resource name or, when
     * the id has none, by the numeric id.
     */
    public final void showOnlyView(View view) {
      if (!views.contains(view)) {
        Resources res = view.getResources();
        String name;
        try {
          name = res.getResourceName(view.getId());
        } catch (Resources.NotFoundException e) {
          name = String.valueOf(view.getId());
        }
        throw new IllegalStateException("View with id " + name + " not registered.");
      } else {
        for (View registered : views) {
          ViewVisibilityUtils.setViewVisibility(registered, registered == view ? View.VISIBLE : View.GONE);
        }

      }
    }
  }
}
