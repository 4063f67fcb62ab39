/*
 * Avatar view that is drawn inside rounded corners. A CornerClipHelper is configured from the XML
 * attributes, is told the view size on every size change, and clips the canvas before the avatar
 * is drawn.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class RoundEdgeAvatarView extends AvatarView {
    private final CornerClipHelper corners = new CornerClipHelper();

    public RoundEdgeAvatarView(Context context) {
        this(context, null);
    }

    public RoundEdgeAvatarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundEdgeAvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Passes 0 where the rounded image views pass a 7dp value.
        corners.init(context, attrs, defStyle, 0);
        setWillNotDraw(false); // required for onDraw() to be called
    }

    /**
     * Forwards the value unchanged to the helper.
     */
    public void setCorners(int corners) {
        this.corners.setCorners(corners);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        corners.setSize(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The clip must be applied before super.onDraw so that the avatar is drawn inside the
        // rounded shape.
        corners.clipCanvas(canvas, this);
        super.onDraw(canvas);
    }
}
