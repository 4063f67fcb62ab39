/*
 * Returns a blurred copy of a bitmap, using the RenderScript blur intrinsic with radius 3 on a
 * fresh ARGB_8888 copy of its pixels. A null bitmap or a null context returns the input unchanged,
 * so a null input yields null.
 */
package com.norvanor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public final class BitmapBlur {
    public static Bitmap blurBitmap(Context ctx, Bitmap input) {
        Bitmap outputBitmap = input;
        if (!(input == null || ctx == null)) {
            Bitmap rawBitmap = input;
            try {
                // Copying through an int array converts the source to ARGB_8888, the
                // four-bytes-per-pixel layout that the U8_4 element expects. A 100x50 bitmap needs
                // an array of 5000 ints. If any Exception is thrown, the original bitmap is
                // blurred instead.
                int[] pixels = new int[(input.getWidth() * input.getHeight())];
                input.getPixels(pixels, 0, input.getWidth(), 0, 0, input.getWidth(), input.getHeight());
                rawBitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
                rawBitmap.setPixels(pixels, 0, rawBitmap.getWidth(), 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
                rawBitmap = input;
            }
            outputBitmap = Bitmap.createBitmap(rawBitmap.getWidth(), rawBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            RenderScript rs = RenderScript.create(ctx);
            Allocation intensity = Allocation.createFromBitmap(rs, rawBitmap);
            Allocation outAllocation = Allocation.createFromBitmap(rs, outputBitmap);
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            theIntrinsic.setInput(intensity);
            theIntrinsic.setRadius(3.0f);
            theIntrinsic.forEach(outAllocation);
            outAllocation.copyTo(outputBitmap);
            // Each call creates its own RenderScript context, and destroying it here releases the
            // context's native resources.
            rs.destroy();
        }
        return outputBitmap;
    }
}
