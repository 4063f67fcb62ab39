package com.norvanor.util.barcode;

import android.os.Handler;

import com.google.zxing.client.android.camera.CameraManager;

/**
 * A scanning screen as the decode thread sees it: the camera it scans with and the handler, on
 * the main thread, that takes the decode results.
 */
public interface DecodeCallback {
    CameraManager getCameraManager();

    Handler getHandler();
}
