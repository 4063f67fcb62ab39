/*
 * Holds the fixed style values an ImageAdView is built from, and replaces a null background color,
 * text color or text size with a default.
 */
package com.elvefen.android.ads.internal;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Style settings for an ImageAdView.
 */
@KeepAnnotation
public class ImageAdOptions {

  final List<Drawable> drawables;
  final String text;
  final int frameDuration;
  final int imageSize;
  final int backgroundColor;
  final int textColor;
  final int textSize;
  final boolean animated;
  private static final int BLUE = Color.rgb(12, 174, 206);
  private static final int GRAY = Color.rgb(204, 204, 204);
  static final int DEFAULT_BACKGROUND_COLOR = GRAY;
  static final int DEFAULT_TEXT_COLOR = BLUE;


  public ImageAdOptions(String text, List<Drawable> drawables, Integer backgroundColor,
                        Integer textColor, Integer textSize, int frameDuration,
                        int imageSize, boolean animated) {
    this.text = text;
    this.drawables = drawables;
    // Null colors fall back to the GRAY constant for the background and the BLUE constant for the
    // text, both packed ints from Color.rgb.
    this.backgroundColor = backgroundColor != null ? backgroundColor :
        DEFAULT_BACKGROUND_COLOR;
    this.textColor = textColor != null ? textColor : DEFAULT_TEXT_COLOR;
    // Text size defaults to 12; ImageAdView passes it to TextView.setTextSize, which reads it as
    // scaled pixels.
    this.textSize = textSize != null ? textSize : 12;
    // frameDuration is the time given to AnimationDrawable.addFrame for each frame, so it is in
    // milliseconds.
    this.frameDuration = frameDuration;
    this.imageSize = imageSize;
    this.animated = animated;
  }
}
