// Stand-in for the image-cropping library's bitmap helper: turns a bitmap by its EXIF rotation and fits it within the wanted size.
package com.cropimage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

public final class e_2 {
    private e_2() {
    }

    /** The bitmap turned clockwise by degrees, scaled down (never up) to fit within size. */
    public static Bitmap a(Bitmap source, Point size, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        boolean quarterTurn = (degrees / 90) % 2 != 0;
        int width = quarterTurn ? source.getHeight() : source.getWidth();
        int height = quarterTurn ? source.getWidth() : source.getHeight();
        if (size != null && size.x > 0 && size.y > 0 && (width > size.x || height > size.y)) {
            float scale = Math.min((float) size.x / width, (float) size.y / height);
            matrix.postScale(scale, scale);
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
