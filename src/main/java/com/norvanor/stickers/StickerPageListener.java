/*
 * Callback interface with one method, onPageEnd, which takes no arguments and returns nothing.
 */
package com.norvanor.stickers;

public abstract interface StickerPageListener {
  public abstract void onPageEnd();
}
