/*
 * Builds a rounded, colored container from ImageAdOptions, with an optional text label and an
 * image to the right of it. When more than one drawable is given, they are played as an
 * AnimationDrawable set as the image view's background, and the animation starts once the view is
 * attached to a window. With exactly one drawable it is shown statically, and with none the image
 * view stays empty.
 */
package com.elvefen.android.ads.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvefen.android.gms.ads2.internal.AdSettingsManager;
import com.elvefen.android.gms.common2.internal.ArgumentChecks;

import java.util.List;

/**
 * A View which is laid out with styles provided by ImageAdOptions.
 */
@KeepAnnotation
public class ImageAdView extends RelativeLayout {

  private AnimationDrawable animation;
  private static final float[] CORNER_RADII = new float[] {5, 5, 5, 5, 5, 5, 5, 5};

  public ImageAdView(Context context, ImageAdOptions imageOptions, LayoutParams params) {
    super(context);

    ArgumentChecks.checkNotNull(imageOptions);
    // Set up frame and round corners.
    ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(CORNER_RADII, null, null));
    bg.getPaint().setColor(imageOptions.backgroundColor);

    // Set up our containing view.
    this.setLayoutParams(params);
    AdSettingsManager.getViewUtils().setBackground(this, bg);

    // The image layout is created before the text, so the text branch can add a RIGHT_OF rule to
    // it; without text, no rule is added.
    final LayoutParams imageAdLayout =
        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    // Configure our text.
    if (!TextUtils.isEmpty(imageOptions.text)) {
      final LayoutParams textLayout =
          new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      final TextView textView = new TextView(context);
      textView.setLayoutParams(textLayout);
      // The label's id is what the image's RIGHT_OF rule refers to, so it must differ from the
      // image view's id.
      textView.setId(1195835393);
      textView.setTypeface(Typeface.DEFAULT);
      textView.setText(imageOptions.text);
      textView.setTextColor(imageOptions.textColor);
      textView.setTextSize(imageOptions.textSize);
      AdPlatform.ensureInitialized();
      // The same 4-unit value is computed separately for left and right padding; top and bottom
      // padding stay 0.
      int padding = ConnectionUtil.dipToPixels(context, 4);
      AdPlatform.ensureInitialized();
      int horizontalPadding = ConnectionUtil.dipToPixels(context, 4);
      textView.setPadding(padding, 0, horizontalPadding, 0);
      this.addView(textView);
      imageAdLayout.addRule(RIGHT_OF, textView.getId());
    }

    // Configure the image.
    final ImageView imageView = new ImageView(context);
    imageView.setLayoutParams(imageAdLayout);
    imageView.setId(1195835394);

    // Set up the ImageView content.
    List<Drawable> drawables = imageOptions.drawables;
    // With two or more drawables, each becomes a frame lasting frameDuration, in list order.
    if (drawables.size() > 1) {
      // Animate through the provided drawables if there are multiple.
      animation = new AnimationDrawable();
      for (Drawable drawable : drawables) {
        animation.addFrame(drawable, imageOptions.frameDuration);
      }
      AdSettingsManager.getViewUtils().setBackground(imageView, animation);
    } else if (drawables.size() == 1) {
      // Or simply display a single image.
      imageView.setImageDrawable(drawables.get(0));
    }
    this.addView(imageView);
  }

  @Override
  public void onAttachedToWindow() {
    // Only the multi-drawable case created an animation, so single images and empty lists skip
    // this.
    if (animation != null) {
      animation.start();
    }
    super.onAttachedToWindow();
  }
}
