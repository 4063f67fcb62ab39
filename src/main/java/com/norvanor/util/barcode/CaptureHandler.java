/*
 * Drives the scan loop with the state field: SUCCESS means no frame is being decoded, and PREVIEW
 * means one frame request is outstanding. A decode failure asks the camera for another frame at
 * once. A success stops the loop until a restart_preview message arrives. Camera frames go to the
 * worker's handler, and its replies come back here as messages.
 */
package com.norvanor.util.barcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderResultPointCallback;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.norvanor.R;
import com.norvanor.ui.activities.CaptureBarcodeActivity;

import java.util.Collection;

/**
 * Runs the scan loop of CaptureBarcodeActivity on the main thread: it starts the preview, hands
 * frames to its DecodeThread (workerThread) until one decodes, passes the result to the activity
 * and carries out the activity's replies (return the result, open a product query URL).
 */
public final class CaptureHandler extends Handler {
    public enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    public State state;
    public final DecodeThread workerThread;
    public final CameraManager cameraManager;
    private final CaptureBarcodeActivity activity;

    public CaptureHandler(CaptureBarcodeActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet,
                          CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        this.workerThread = new DecodeThread(activity, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(activity.viewfinderView));
        // The thread must be running before getHandler is called below, because getHandler waits
        // until run has built the worker's handler and would otherwise block the main thread for
        // good.
        this.workerThread.start();
        // Starting in SUCCESS lets restartPreviewAndDecode pass its guard and request the first
        // frame.
        this.state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // No new frame is requested here, so scanning pauses on the decoded result.
            state = State.SUCCESS;
            Result result = (Result) message.obj;
            activity.handleDecodeResult(result, new ResultHandler(activity, result), null);
        } else if (message.what == R.id.decode_failed) {
            // Ask for the next frame.
            state = State.PREVIEW;
            // getHandler can briefly block until the decode thread's looper is ready.
            cameraManager.requestPreviewFrame(workerThread.getHandler(), R.id.decode);
        } else if (message.what == R.id.return_scan_result) {
            activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
            activity.finish();
        } else if (message.what == R.id.launch_product_query) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) message.obj));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            activity.startActivity(intent);
        }
    }

    private void restartPreviewAndDecode() {
        // In PREVIEW a frame request is already pending, so a restart then does nothing and frames
        // are never requested twice.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(workerThread.getHandler(), R.id.decode);
            activity.viewfinderView.drawViewfinder();
        }
    }
}
