package com.norvanor.ui.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition of the picture viewers: the page leaving to the left slides off as usual, the
 * page coming from the right stays in place while it fades and grows in from 75% size.
 */
public final class PicturePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= 0f || position >= 1f) {
            // Off screen, or the page on the left: plain slide.
            page.setAlpha(position < -1f || position > 1f ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
            return;
        }
        page.setAlpha(1f - position);
        // Counter the pager's own scroll so the page stays put.
        page.setTranslationX(page.getWidth() * -position);
        float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
