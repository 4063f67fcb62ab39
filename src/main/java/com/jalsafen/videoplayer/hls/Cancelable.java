/*
 * Single-method handle that lets a caller abort a pending asynchronous operation.
 */
package com.jalsafen.videoplayer.hls;

public interface Cancelable {
      void cancel();
}
