/*
 * A Glide transformation that draws the source bitmap as a circular drawable onto a new ARGB_8888
 * bitmap of the same size. The bitmap pool is tried first. The requested output size is ignored,
 * so a 300x200 source yields a 300x200 result.
 */
package com.norvanor.util.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.norvanor.log.Logger

class CircleTransform(context: Context) : BitmapTransformation(context) {

    final override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // A source with zero width or height is logged and returned untouched.
        if (width > 0 && height > 0) {
            // The pool may have no matching bitmap and return null, in which case a new one is
            // allocated.
            var result: Bitmap? = pool.get(width, height, Bitmap.Config.ARGB_8888)
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            }
            val drawable = RoundedBitmapDrawableFactory.create(android.content.res.Resources.getSystem(), toTransform)
            drawable.isCircular = true
            val canvas = Canvas(result!!)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
            return result
        } else {
            Logger.info("CircleTransform illegal values, width " + width + " and height " + height)
            return toTransform
        }
    }

    final override fun getId(): String {
        // The class name is the cache key, so every instance shares one id.
        return javaClass.name
    }
}
