// Stand-in for the image-cropping library's crop screen: takes the whole source image (no crop frame), writes it as a JPEG within maxFileSize and returns its path in the "path" extra.
package com.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri source = intent.getData();
        Bitmap bitmap = source == null ? null : BitmapFactory.decodeFile(Uri.decode(source.getPath()));
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri output = intent.getParcelableExtra("output");
        File target = output != null && output.getPath() != null ? new File(output.getPath())
                : new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        int maxFileSize = intent.getIntExtra("maxFileSize", 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 95;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxFileSize > 0 && bytes.size() > maxFileSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            bytes.writeTo(out);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("path", target.getAbsolutePath()));
        finish();
    }
}
