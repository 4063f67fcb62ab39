package com.norvanor.media.preview;

import android.widget.ImageView;

final class MediaPreviewActivity$GlideWithProgressHelper$1 extends com.bumptech.glide.request.target.GlideDrawableImageViewTarget {
    final MediaPreviewActivity.GlideWithProgressHelper helper;

    MediaPreviewActivity$GlideWithProgressHelper$1(MediaPreviewActivity.GlideWithProgressHelper glideWithProgressHelper, ImageView imageView) {
        super(imageView);
        this.helper = glideWithProgressHelper;
    }

    @Override
    public final void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable bVar,
            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> cVar) {
        int intrinsicWidth = bVar.getIntrinsicWidth();
        int intrinsicHeight = bVar.getIntrinsicHeight();
        // Only clearly wide images keep their scale type; the rest are cropped.
        boolean z = intrinsicHeight != 0 && ((float) intrinsicWidth) / intrinsicHeight > 1.2;
        if (!z) {
            this.helper.photoPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.onResourceReady(bVar, cVar);
    }
}
