/*
 * Background task taking a picture path, a destination path and a conversation URI, in that order.
 * It copies the picture to the destination, then downsamples and rewrites it there as a JPEG.
 * Finally it asks the BbmdsModel to send an image message whose JSON payload holds the destination
 * path. An empty argument, a failed copy, decode or compression, or running out of memory ends the
 * task after logging, with nothing sent.
 */
package com.norvanor.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.ApiClient.Requests.TextMessageWithContext;
import com.norvanor.log.Logger;
import com.norvanor.util.FileUtils;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class PictureSendTask extends AsyncTask<String, Void, Void> {

    private BbmdsModel callback;

    public PictureSendTask(BbmdsModel callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... params) {
        String picturePath = params[0];
        String dstFilePath = params[1];
        String conversationUri = params[2];
        if (TextUtils.isEmpty(picturePath)) {
            Logger.info("ChatServicePictureHandler: empty picturePath");
            return null;
        }
        if (TextUtils.isEmpty(dstFilePath)) {
            Logger.info("ChatServicePictureHandler: empty dstFilePath");
            return null;
        }
        if (TextUtils.isEmpty(conversationUri)) {
            Logger.info("ChatServicePictureHandler: empty conversationUri");
            return null;
        }

        // copy the picture to dstFilePath
        try {
            // Compression works on the copy, so the file at picturePath is left unchanged.
            FileUtils.copyFile(picturePath, dstFilePath);
        } catch (IOException e) {
            Logger.error(e, "ChatServicePictureHandler: cannot copy file");
            return null;
        }

        // The same File is read again after compression, so its length reflects the rewritten
        // file.
        final File file = new File(dstFilePath);
        // Integer division truncates, so 2,500 bytes gives 2.
        final long orgSizeK = file.length() / 1024;
        Logger.debug("ChatServicePictureHandler: original file size:" + orgSizeK + "MB");

        // then compress the image
        try {
            Bitmap bm = ImageUtil.loadDownsampledBitmap(dstFilePath);
            // A bitmap that cannot be decoded leaves the uncompressed copy on disk and sends
            // nothing.
            if (bm == null) {
                return null;
            }
            // save compressed image with 95% quality
            ImageUtil.compressJpegImageToFile(bm, dstFilePath, false, 10485760L, 95, 5000);
        } catch (IOException e) {
            Logger.error(e, "ChatServicePictureHandler: cannot compress the file");
            return null;
        } catch (OutOfMemoryError e) {
            Logger.error(e, "compress out of memory");
            // Counts the out-of-memory failure before giving up.
            Alaskaki.getEventTracker().incrementOutOfMemory();
            return null;
        }

        final long compressedSizeK = file.length() / 1024;
        Logger.debug("ChatServicePictureHandler: successfully compress file size from " + orgSizeK + "MB to "
                + compressedSizeK + "MB");

        JSONObject jsonImagePayload = null;
        try {
            JSONObject tmp = new JSONObject();
            // put returns the same object, so the payload is a one-key object with "path".
            jsonImagePayload = tmp.put("path", dstFilePath);
        } catch (JSONException e) {
            Logger.error(e, "ChatServicePictureHandler: cannot construct a json for channel service image:%s",
                    picturePath);
            jsonImagePayload = null;
        }

        // The message text is empty; the image payload carries the file path.
        if (jsonImagePayload != null) {
            // send the picture to the conversation
            callback.sendRequest(BbmdsModel.DefaultModel.textMessageWithContext("", conversationUri, TextMessageWithContext.Type.Image)
                    .image(jsonImagePayload));
        }

        return null;
    }

}
