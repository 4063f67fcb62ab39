package com.norvanor.ui.messages;

import android.content.Context;

import com.norvanor.util.MediaPaths;

import java.io.File;
import java.util.UUID;

/**
 * The asset form of a large message: the text goes to a file under the media directory's "sent"
 * folder, so MediaPaths.toRelativePath can turn the path handed to the callback into the
 * message's asset path.
 */
public class AssetLargeMessageUploadTask extends LargeMessageUploadTask {
    public AssetLargeMessageUploadTask(Context context, String text, Callback callback) {
        super(context, text, callback);
    }

    @Override
    protected File createTargetFile() {
        return new File(MediaPaths.toAbsolutePath("sent" + File.separator + UUID.randomUUID().toString() + ".txt", this.context));
    }
}
