/*
 * Shows a Code 128 barcode drawn from a string in the launching intent and, on the same screen,
 * scans barcodes with the camera, handing the first decoded text back to the caller. onResume
 * checks camera permission, builds a fresh CameraManager and draws the barcode. Once both the
 * preview surface and the permission are present, initCamera opens the driver and creates a
 * DecodeHandler. That handler starts a DecodeThread, requests preview frames and reacts to the
 * decode results. surfaceCreated and onResume can each be the one to open the camera, whichever
 * finds both conditions met. onPause tears everything down in a fixed order: decode state,
 * preview, thread, pending messages, then the camera driver.
 */
package com.norvanor.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.log.Logger;
import com.norvanor.ui.ActivityModule;
import com.norvanor.ui.voice.VolumeStreamController;
import com.norvanor.util.PermissionUtils;
import com.norvanor.util.UiUtils;
import com.norvanor.util.barcode.DecodeCallback;
import com.norvanor.util.barcode.DecodeThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderResultPointCallback;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.OneDimensionalCodeWriter;

import java.io.IOException;

public class TeamChatBarcodeActivity extends BaliWatchedActivity implements SurfaceHolder.Callback, DecodeCallback {
    private static final String TAG = TeamChatBarcodeActivity.class.getSimpleName();
    private static final String HANDLER_TAG = DecodeHandler.class.getSimpleName();
    /**
     * Package-visible so DecodeHandler can attach a result-point callback and redraw the
     * viewfinder; set in onResume only when the camera is both permitted and present.
     */
    ViewfinderView viewfinderView;
    private ImageView barcodeImageView;
    private TextView failureView;
    /**
     * Set once in onCreate. When false, the camera frame is hidden, no CameraManager is built and
     * no decoding happens, but the barcode is still drawn.
     */
    private boolean hasCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to wait
     * for the callback or open the camera at once.
     */
    private boolean hasSurface;
    InactivityTimer inactivityTimer;
    /**
     * Non-null only while decoding is set up: created in initCamera, cleared in onPause and at the
     * start of each permitted resume.
     */
    private DecodeHandler decodeHandler;
    private TextView chatSubjectView;
    private TextView captureInfoView;
    /**
     * Only ever set to true, in onResume, so that a surface created after the permission check can
     * open the camera from surfaceCreated.
     */
    private boolean cameraPermitted;
    /**
     * Null until a resume passes the permission check on a device with a camera, which is why
     * onKeyDown and onPause test it before use.
     */
    CameraManager cameraManager;

    @Override
    public final CameraManager getCameraManager() {
        return this.cameraManager;
    }

    /**
     * Returns null whenever no decode session is active, for example after onPause or before the
     * surface exists.
     */
    @Override
    public final Handler getHandler() {
        return this.decodeHandler;
    }

    public TeamChatBarcodeActivity() {
        register(new ActivityModule());
        register(new VolumeStreamController());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_chat_barcode);
        setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), getResources().getString(R.string.invite_to_bbm_scan_barcode));
        this.barcodeImageView = (ImageView) findViewById(R.id.generic_barcode_image_view);
        this.failureView = (TextView) findViewById(R.id.generic_barcode_failure_view);
        this.chatSubjectView = (TextView) findViewById(R.id.chat_subject);
        this.hasSurface = false;
        this.inactivityTimer = new InactivityTimer(this);
        this.hasCamera = UiUtils.hasCameraFeature(this);
        // With readAgain false, the defaults from the XML are written only if they have never been
        // applied before, so user changes survive.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        if (!this.hasCamera) {
            final View upperFrame = this.findViewById(R.id.upper_frame);
            final View noCameraView = this.findViewById(R.id.no_cam_textview);
            upperFrame.setVisibility(View.GONE);
            noCameraView.setVisibility(View.VISIBLE);
        }
        // The test is an exact match, so the
        // transition is skipped only when that is the only flag set.
        if (this.getIntent().getFlags() == Intent.FLAG_ACTIVITY_NO_ANIMATION) {
            this.overridePendingTransition(0, 0);
        }
        else {
            this.overridePendingTransition(R.anim.bottom_to_up, R.anim.zoom_out);
        }
        this.captureInfoView = (TextView) findViewById(R.id.capture_info_text_view);
        // Hide the capture hint after ten seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                TeamChatBarcodeActivity.this.captureInfoView.setVisibility(View.GONE);
            }
        }, 10000L);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Android delivers empty arrays when the request is interrupted, so there is nothing to judge
     * and no dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        Logger.debug("onRequestPermissionsResult: requestCode=" + requestCode + " " + PermissionUtils.toLogString(permissions, grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length == 0 && grantResults.length == 0) {
            Logger.warn("empty permissions and/or grantResults");
            return;
        }
        // 23 is the same request code that onResume passes to checkOrRequestPermission, so only a
        // denial of that camera request reaches the dialog.
        if (requestCode == 23 && !PermissionUtils.allGranted(grantResults)) {
            PermissionUtils.showPermissionDeniedDialog(this, "android.permission.CAMERA", R.string.rationale_camera_denied, 23, PermissionUtils.DEFAULT_DENIED_ACTION);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.inactivityTimer.onResume();
        final SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        // The callback is added only while the surface is missing; if it already exists, the
        // camera is opened directly further down.
        if (!this.hasSurface) {
            holder.addCallback(this);
            // The type camera preview needs on older platforms.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // When this returns false, all of the rest is skipped, including the barcode, until a
        // later resume passes the check.
        if (PermissionUtils.checkOrRequestPermission(this, "android.permission.CAMERA", 23, R.string.rationale_camera)) {
            this.cameraPermitted = true;
            if (this.hasCamera) {
                this.cameraManager = new CameraManager(this.getApplication());
                (this.viewfinderView = (ViewfinderView) this.findViewById(R.id.viewfinder_view)).setCameraManager(this.cameraManager);
                // Each resume builds a new CameraManager. Clearing the old handler makes
                // initCamera build a new one tied to that manager.
                this.decodeHandler = null;
                this.viewfinderView.setVisibility(View.VISIBLE);
                if (this.hasSurface) {
                    this.initCamera(holder);
                }
            }
            // The text to encode is read from the intent each time, so the image is rebuilt at
            // every permitted resume.
            final String barcodeContents = this.getIntent().getStringExtra("com.norvanor.ui.activities.DisplayCode128BarcodeActivity.BARCODE_CONTENTS");
            final OneDimensionalCodeWriter writer = new Code128Writer();
            try {
                final DisplayMetrics displayMetrics = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                final int widthPixels = displayMetrics.widthPixels;
                final int heightPixels = displayMetrics.heightPixels;
                int barcodeHeight;
                // Landscape screens get a third of their height, portrait screens a quarter:
                // 1920x1080 gives 1080/3 = 360 rows, while 1080x1920 gives 1920/4 = 480 rows.
                if (widthPixels > heightPixels) {
                    barcodeHeight = heightPixels / 3;
                }
                else {
                    barcodeHeight = heightPixels / 4;
                }
                final BitMatrix bitMatrix = writer.encode(barcodeContents, BarcodeFormat.CODE_128, widthPixels, barcodeHeight, null);
                // Render the bit matrix as black-on-white pixels.
                final int[] pixels = new int[widthPixels * barcodeHeight];
                for (int i = 0; i < barcodeHeight; ++i) {
                    final int rowOffset = i * widthPixels;
                    for (int j = 0; j < widthPixels; ++j) {
                        pixels[rowOffset + j] = (bitMatrix.get(j, i) ? Color.BLACK : Color.WHITE);
                    }
                }
                // RGB_565 has no alpha and uses two bytes per pixel, which is enough for pure
                // black and white.
                final Bitmap bitmap = Bitmap.createBitmap(widthPixels, barcodeHeight, Bitmap.Config.RGB_565);
                // The stride equals widthPixels because each row in the array is exactly one
                // screen width long.
                bitmap.setPixels(pixels, 0, widthPixels, 0, 0, widthPixels, barcodeHeight);
                this.barcodeImageView.setImageBitmap(bitmap);
                this.chatSubjectView.setText(barcodeContents);
            }
            catch (WriterException ex) {
                // Whether encoding fails through WriterException or IllegalArgumentException, the
                // barcode and subject are replaced by the failure text.
                this.showDecodeFailure();
                Logger.error(ex);
            }
            catch (IllegalArgumentException ex) {
                this.showDecodeFailure();
                Logger.error(ex);
            }
        }
    }

    @Override
    public void onPause() {
        if (this.decodeHandler != null) {
            final DecodeHandler decodeHandler = this.decodeHandler;
            // DONE makes restartPreviewAndDecode do nothing. The preview stops before the
            // decode thread is told to quit, so no new frames are sent to it.
            decodeHandler.state = DecodeState.DONE;
            decodeHandler.cameraManager.stopPreview();
            Message.obtain(decodeHandler.decodeThread.getHandler(), R.id.quit).sendToTarget();
            try {
                // Waits at most 500 ms for the decode thread to quit. An interrupt simply ends the
                // wait.
                decodeHandler.decodeThread.join(500L);
            }
            catch (InterruptedException ex) {}
            // Drops results the thread posted before quitting, so handleMessage cannot finish the
            // activity or ask for frames after pause.
            decodeHandler.removeMessages(R.id.decode_succeeded);
            decodeHandler.removeMessages(R.id.decode_failed);
            this.decodeHandler = null;
        }
        // The driver is closed after the handler teardown, since that teardown still calls
        // stopPreview on the manager.
        if (this.hasCamera && this.cameraManager != null) {
            this.cameraManager.closeDriver();
        }
        this.inactivityTimer.onPause();
        // Mirrors onResume: a callback registered while waiting for a surface is removed; if the
        // surface still exists, it is kept.
        if (!this.hasSurface) {
            ((SurfaceView)this.findViewById(R.id.preview_view)).getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Called only when drawing the barcode fails. It swaps the image and subject for the failure
     * text.
     */
    private void showDecodeFailure() {
        this.failureView.setVisibility(View.VISIBLE);
        this.barcodeImageView.setVisibility(View.GONE);
        this.chatSubjectView.setVisibility(View.GONE);
    }

    // Volume up/down switch the torch; camera and focus keys are swallowed.
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        boolean result = true;
        // Returning true consumes the key. That keeps the volume keys from changing the volume,
        // and the camera and focus keys from starting other apps.
        switch (keyCode) {
            // Only keys not listed below go through the normal handling, and its return value is
            // passed through unchanged.
            default: {
                result = super.onKeyDown(keyCode, keyEvent);
                break;
            }
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                // Before the first permitted resume there is no manager, so the key is still
                // consumed but the torch is not touched.
                if (this.cameraManager != null) {
                    this.cameraManager.setTorch(true);
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (this.cameraManager != null) {
                    this.cameraManager.setTorch(false);
                }
                break;
        }
        return result;
    }

    /**
     * Only the first callback while no surface is recorded counts. If permission was not yet
     * granted, onResume opens the camera later instead.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            Log.e(TeamChatBarcodeActivity.TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!this.hasSurface) {
            this.hasSurface = true;
            if (this.cameraPermitted) {
                this.initCamera(surfaceHolder);
            }
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
        // Clearing this makes the next onResume register the callback again and wait for a new
        // surface.
        this.hasSurface = false;
    }

    @Override
    public void surfaceChanged(final SurfaceHolder surfaceHolder, final int format, final int width, final int height) {
    }

    /**
     * Expects cameraManager to be non-null; both callers reach it only after onResume has built
     * the manager.
     */
    private void initCamera(final SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second call while the driver is open is only logged, so no second handler or decode
        // thread is created.
        if (this.cameraManager.isOpen()) {
            Log.w(TeamChatBarcodeActivity.TAG, "initCamera() while already open -- late SurfaceView callback?");
        }
        else {
            try {
                this.cameraManager.openDriver(surfaceHolder);
                // A handler is created only if none exists, tying it to the manager that was just
                // opened.
                if (this.decodeHandler == null) {
                    this.decodeHandler = new DecodeHandler(this);
                }
            }
            catch (IOException ex) {
                Log.w(TAG, ex);
                // Both failure paths end in the same dialog instead of letting the exception
                // escape the lifecycle callback.
                this.showCameraErrorDialog();
            }
            catch (RuntimeException ex) {
                Log.w(TAG, "Unexpected error initializing camera", ex);
                this.showCameraErrorDialog();
            }
        }
    }

    private void showCameraErrorDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.BBMAppTheme_dialog);
        builder.setTitle(this.getString(R.string.app_name));
        builder.setMessage(this.getString(R.string.msg_camera_framework_bug));
        // The OK button and cancelling the dialog are both handed to a FinishListener for this
        // activity.
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Created on the main thread in initCamera, so its messages are handled there. It owns the
     * decode thread and drives the states in DecodeState: SUCCESS means ready to ask for a frame,
     * PREVIEW means a frame is out for decoding, and DONE means torn down.
     */
    private static final class DecodeHandler extends Handler {
        int state;
        final DecodeThread decodeThread;
        private TeamChatBarcodeActivity activity;
        CameraManager cameraManager;

        /**
         * Order matters: the thread must be running before frames are sent to its handler, and the
         * state starts at SUCCESS so that restartPreviewAndDecode passes its check and sends the
         * first request.
         */
        public DecodeHandler(TeamChatBarcodeActivity activity) {
            this.decodeThread = new DecodeThread(activity, null, null, new ViewfinderResultPointCallback(activity.viewfinderView));
            this.decodeThread.start();
            this.state = DecodeState.SUCCESS;
            this.activity = activity;
            // The manager is copied at construction, so this handler keeps the manager it was
            // built with even after onResume replaces the activity's one.
            this.cameraManager = activity.cameraManager;
            this.cameraManager.startPreview();
            this.restartPreviewAndDecode();
        }

        @Override
        public final void handleMessage(Message message) {
            if (message.what == R.id.restart_preview) {
                Log.d(HANDLER_TAG, "Got restart preview message");
                this.restartPreviewAndDecode();
            } else if (message.what == R.id.decode_succeeded) {
                Log.d(HANDLER_TAG, "Got decode succeeded message");
                // Back in SUCCESS, so any later restart would ask for a fresh frame, though the
                // activity finishes right after.
                this.state = DecodeState.SUCCESS;
                Bundle bundle = message.getData();
                if (bundle != null) {
                    bundle.getParcelable("barcode_bitmap");
                }
                TeamChatBarcodeActivity activity = this.activity;
                Result result = (Result) message.obj;
                activity.inactivityTimer.onActivity();
                Intent intent = new Intent();
                // The decoded value goes back to the caller under "SCAN_RESULT".
                intent.putExtra("SCAN_RESULT", result.getText());
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (message.what == R.id.decode_failed) {
                // Back to PREVIEW, and the next preview frame is sent to the decode thread.
                this.state = DecodeState.PREVIEW;
                this.cameraManager.requestPreviewFrame(this.decodeThread.getHandler(), R.id.decode);
            }
        }

        private void restartPreviewAndDecode() {
            // A frame is requested only from SUCCESS. This stops a second request while one is
            // pending and stops any request after teardown has set DONE.
            if (this.state == DecodeState.SUCCESS) {
                this.state = DecodeState.PREVIEW;
                this.cameraManager.requestPreviewFrame(this.decodeThread.getHandler(), R.id.decode);
                this.activity.viewfinderView.drawViewfinder();
            }
        }
    }

    /**
     * Integer constants used as handler states. The usual cycle is SUCCESS to PREVIEW on start,
     * PREVIEW again on each failed decode, SUCCESS on a hit, and DONE set by onPause.
     */
    private static final class DecodeState {
        public static final int SUCCESS = 2;
        public static final int DONE = 3;
        private static final int[] VALUES;
        public static final int PREVIEW = 1;

        protected DecodeState() {
        }

        static {
            VALUES = new int[]{PREVIEW, SUCCESS, DONE};
        }
    }
}
