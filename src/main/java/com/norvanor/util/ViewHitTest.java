/*
 * Tests whether screen coordinates (x, y) fall inside the view's on-screen box; right and bottom
 * edges are excluded, so a 100-wide view at x=10 rejects x=110.
 */
package com.norvanor.util;

import android.graphics.Rect;
import android.view.View;

public final class ViewHitTest {
  public static boolean isPointInView(int x, int y, View view) {
    int location[] = new int[2];
    view.getLocationOnScreen(location);
    int viewX = location[0];
    int viewY = location[1];
    int width = view.getWidth();
    int height = view.getHeight();
    Rect viewRect = new Rect(viewX, viewY, width + viewX, viewY + height);
    return viewRect.contains(x, y);
  }

}
