package com.norvanor.media.preview;

import android.widget.ImageView;

final class MediaPreviewActivity$GlideWithProgressHelper$1 extends com.bumptech.glide.g.b.d_2 {
    final MediaPreviewActivity.GlideWithProgressHelper helper;

    MediaPreviewActivity$GlideWithProgressHelper$1(MediaPreviewActivity.GlideWithProgressHelper glideWithProgressHelper, ImageView imageView) {
        super(imageView);
        this.helper = glideWithProgressHelper;
    }

    @Override
    public final void a(com.bumptech.glide.load.resource.a.b_2 bVar,
            com.bumptech.glide.g.a.c_2<? super com.bumptech.glide.load.resource.a.b_2> cVar) {
        int intrinsicWidth = bVar.getIntrinsicWidth();
        int intrinsicHeight = bVar.getIntrinsicHeight();
        // Only clearly wide images keep their scale type; the rest are cropped.
        boolean z = intrinsicHeight != 0 && ((float) intrinsicWidth) / intrinsicHeight > 1.2;
        if (!z) {
            this.helper.photoPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        super.a(bVar, cVar);
    }
}
