// Stand-in for the image-cropping library's crop request: the options a screen sets and the Intent that opens the crop screen.
package com.cropimage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CropImageOptions {
    public Uri sourceUri;
    public Uri outputUri;
    public boolean scale;
    public boolean returnData;
    public boolean circleCrop;
    public boolean faceDetection;
    public boolean scaleUpIfNeeded;
    public boolean autoSave;
    public boolean needCroppedFile;
    public boolean useAnimation;
    public int maxFileSize;

    public CropImageOptions(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    /** Opens CropImageActivity on sourceUri; it answers with the written file in the "path" extra. */
    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(sourceUri);
        if (outputUri != null) {
            intent.putExtra("output", outputUri);
        }
        intent.putExtra("scale", scale);
        intent.putExtra("scaleUpIfNeeded", scaleUpIfNeeded);
        intent.putExtra("maxFileSize", maxFileSize);
        return intent;
    }
}
