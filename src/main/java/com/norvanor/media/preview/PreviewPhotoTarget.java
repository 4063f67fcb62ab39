/*
 * Glide target that, once the image has loaded, sets the photo preview's scale type from the
 * image's proportions and then lets the standard ImageView target display the image.
 */
package com.norvanor.media.preview;

import android.widget.ImageView;

final class PreviewPhotoTarget extends com.bumptech.glide.request.target.GlideDrawableImageViewTarget {
    final MediaPreviewActivity.GlideWithProgressHelper helper;

    PreviewPhotoTarget(MediaPreviewActivity.GlideWithProgressHelper helper, ImageView imageView) {
        super(imageView);
        this.helper = helper;
    }

    @Override
    public final void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
        int intrinsicWidth = resource.getIntrinsicWidth();
        int intrinsicHeight = resource.getIntrinsicHeight();
        // Only clearly wide images keep their scale type; the rest are cropped.
        boolean wide = intrinsicHeight != 0 && ((float) intrinsicWidth) / intrinsicHeight > 1.2;
        // For example, 1300x1000 (ratio 1.3) keeps its scale type, while 1200x1000 (exactly 1.2)
        // or a zero height is cropped.
        if (!wide) {
            this.helper.photoPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The image is displayed only after the scale type is set.
        super.onResourceReady(resource, animation);
    }
}
