/*
 * Drawable holder that recycles its bitmap once nothing holds or pins it. setHeld adjusts a hold
 * count under the instance lock, then recycleIfIdle checks both counts, the recyclable flag and
 * that the bitmap is still live before recycling it.
 */
package com.norvanor.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.norvanor.chat.DrawableHolder;
import com.norvanor.ui.AnimatedStickerDrawable;

public final class RecyclingDrawable extends DrawableHolder {

  private int holdCount;
  private int pinCount;
  private boolean recyclable;

  public final void setHeld(boolean held) {
    synchronized (this) {
      if (held) {
        holdCount++;
      } else {
        holdCount--;
      }
    }
    recycleIfIdle();
  }

  /**
   * Counts at or below zero both count as idle; e.g. setHeld(true) twice then setHeld(false) once
   * leaves holdCount at 1, so nothing is recycled.
   */
  private synchronized void recycleIfIdle() {
    // Check if there are no hold or pin objects
    if (holdCount <= 0 &&
        pinCount <= 0 &&
        recyclable) {
      if (!hasLiveBitmap()) {
        return;
      }

      // Safe to recycle now
      Bitmap bitmap = getBitmapDrawable().getBitmap();
      bitmap.recycle();
    }
  }

  private synchronized boolean hasLiveBitmap() {
    final BitmapDrawable bitmapDrawable = getBitmapDrawable();
    return bitmapDrawable != null && bitmapDrawable.getBitmap() != null && !bitmapDrawable
        .getBitmap().isRecycled();
  }

  protected RecyclingDrawable() {
    super((AnimatedStickerDrawable) null);
  }


}
