package com.norvanor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.norvanor.assetssharing.AvatarIntentKt;
import com.norvanor.util.FileTransferUtil;
import com.norvanor.util.image.ImageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Crops a picture to a square avatar and sets the result as the user's display picture. The crop
 * answers the given request code with the cropped bitmap in the "data" extra.
 */
public final class AvatarUtils {
    private static final int AVATAR_SIZE = 320;

    private AvatarUtils() {
    }

    /**
     * Starts the crop of a picture for the avatar. Returns false when no cropper can take it.
     * grantRead passes read access on the uri to the cropper (a uri handed in by another app).
     */
    public static boolean startCrop(Activity activity, int requestCode, Uri picture, boolean grantRead) throws IOException {
        if (picture == null) {
            throw new IOException("No picture to crop");
        }
        Intent intent = new Intent("com.android.camera.action.CROP")
                .setDataAndType(picture, "image/*")
                .putExtra("crop", "true")
                .putExtra("aspectX", 1)
                .putExtra("aspectY", 1)
                .putExtra("outputX", AVATAR_SIZE)
                .putExtra("outputY", AVATAR_SIZE)
                .putExtra("scale", true)
                .putExtra("return-data", true);
        if (grantRead) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    public static boolean applyAvatar(Activity activity, int requestCode, Uri picture, boolean grantRead) throws IOException {
        return startCrop(activity, requestCode, picture, grantRead);
    }

    public static boolean startAvatarCrop(Activity activity, int requestCode, Uri picture, boolean grantRead) throws IOException {
        return startCrop(activity, requestCode, picture, grantRead);
    }

    /** Starts the crop of a picture that is not the avatar (a group icon); failures are ignored. */
    public static void cropImage(Activity activity, int requestCode, Uri picture) {
        try {
            startCrop(activity, requestCode, picture, false);
        } catch (IOException e) {
            com.norvanor.log.Logger.error(e);
        }
    }

    /** Writes the cropped bitmap as a JPEG and asks the avatar service to set it. */
    public static void saveAvatarBitmap(Context context, Bitmap bitmap) throws IOException {
        String path = FileTransferUtil.getTransferDir(context).getPath() + File.separator + "avatar.jpg";
        if (!ImageUtil.compressJpegImage(bitmap, path, false)) {
            throw new IOException("Avatar not compressed: " + path);
        }
        context.startService(AvatarIntentKt.createChangeAvatarIntent(context, path));
    }

    public static void setAvatar(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            saveAvatarBitmap(context, bitmap);
        } catch (IOException e) {
            com.norvanor.log.Logger.error(e);
        }
    }
}
