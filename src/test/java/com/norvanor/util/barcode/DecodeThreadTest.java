/*
 * Builds a grey frame from a QR bit matrix, runs DecodeThread on it, and collects the answer
 * posted to a main-looper handler. The thread is built with a callback that returns no camera
 * manager and with null for its other three arguments. Its handler takes decode, with width and
 * height as arg1 and arg2 and the frame as obj, and then quit.
 */
package com.norvanor.util.barcode;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norvanor.CoreConnection;
import com.norvanor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Barcode capture's decode thread reads the code in a given frame (a QR code drawn as the frame's
 * luminance plane) and answers the scanning screen's handler with the result.
 */
@RunWith(RobolectricTestRunner.class)
public class DecodeThreadTest {

    @Test
    public void readsTheQrCodeInAGivenImage() throws Exception {
        // 200 by 200 is the requested size; the matrix's own width and height are read back and
        // used for the frame.
        BitMatrix matrix = new QRCodeWriter().encode("bbm:PIN:2A1B3C4D", BarcodeFormat.QR_CODE, 200, 200);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        byte[] frame = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become 0 and light ones 255, one byte per pixel in row-major order.
                // With a width of 200, for example, pixel (3, 2) is at index 2 * 200 + 3 = 403.
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }

        List<Message> answers = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The message is copied because the original is recycled once handleMessage
                // returns.
                answers.add(Message.obtain(message));
            }
        };
        DecodeThread thread = new DecodeThread(new DecodeCallback() {
            @Override
            public CameraManager getCameraManager() {
                return null;
            }

            @Override
            public Handler getHandler() {
                return screen;
            }
        }, null, null, null);
        thread.start();
        Message.obtain(thread.getHandler(), R.id.decode, width, height, frame).sendToTarget();
        // The test waits for the answer before sending quit, so the decode is not cut off.
        CoreConnection.await(() -> !answers.isEmpty());
        Message.obtain(thread.getHandler(), R.id.quit).sendToTarget();

        // Only one answer must come for one frame.
        assertEquals(1, answers.size());
        assertEquals(R.id.decode_succeeded, answers.get(0).what);
        Result result = (Result) answers.get(0).obj;
        assertEquals("bbm:PIN:2A1B3C4D", result.getText());
        assertEquals(BarcodeFormat.QR_CODE, result.getBarcodeFormat());
    }
}
