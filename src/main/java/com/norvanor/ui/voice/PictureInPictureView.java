/*
 * Positions and sizes a view that marks where video is drawn, and passes its place on screen to a
 * render viewport as fractions of a window view's size. A scroll gesture starts a platform drag.
 * Drag events store a left and top clamped to the parent and kept below the toolbar, and layout
 * uses them instead of the parent's bounds. Measure takes a fixed size from dimension resources by
 * orientation and small mode, except during a size animation, when the animated layout params
 * decide. Cached ratios make layout call the viewport only on a change, and attachViewport resets
 * them.
 */
package com.norvanor.ui.voice;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.norvanor.R;
import com.brarovia.bbm.BbmPlatformVideo;

/**
 * A view class for displaying the picture in picture video.
 * Can be switched to a smaller size and dragged around.
 * <p>
 * To show the PiP, you must set the correct render viewport.
 */
public class PictureInPictureView extends View implements View.OnDragListener {

    /**
     * A value of -1 means never dragged, so layout keeps the bounds the parent gives.
     */
    private int topPosition = -1;
    private int leftPosition = -1;
    /**
     * Example: with the view's left at 100 and a drag starting at x 130, the offset is 30, so a
     * later x of 200 puts the left edge at 170.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    BbmPlatformVideo.RenderViewport renderViewport;
    private View windowView;
    private ValueAnimator sizeAnimator;
    private View toolbarView;
    public boolean small;

    private GestureDetector gestureDetector;
    private int orientation;

    /**
     * Starting at -1 makes the first layout with a viewport send an update.
     */
    private float xRatio = -1;
    private float yRatio = -1;
    private float widthRatio = -1;
    private float heightRatio = -1;

    /**
     * While true, touches skip the gesture detector, so a second drag cannot start.
     */
    private boolean dragging;

    public PictureInPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        orientation = getResources().getConfiguration().orientation;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent firstFingerDown , MotionEvent secondFingerDown, float xDifference, float yDifference) {
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder();
                // Starts a drag with no data and an empty shadow; the following locations arrive
                // in onDrag.
                startDrag(null, shadowBuilder, null, 0);
                return true;
            }
        });
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!dragging) {
                    return gestureDetector.onTouchEvent(event);
                }
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * Handles dragging the view around within its parent.
     */
    @Override
    public boolean onDrag(View intermediateView, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
            //Keep the view on the same position were grabbed
            dragOffsetX = (int)(event.getX()) - getLeft();
            dragOffsetY = (int)(event.getY()) - getTop();
            dragging = true;
        }

        if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            View parentView = (View)getParent();

            /*
             * 1) Move the view to the drag position, keeping it inside the parent (clamping against maxLeft and maxTop).
             * 2) Keep the left edge at or above 0 and the top edge below the toolbar.
             * Remember, android layout system views boundaries are relative to their parent.
             */
            int maxLeft = parentView.getMeasuredWidth() - parentView.getPaddingRight() - parentView.getPaddingLeft() - getMeasuredWidth();
            leftPosition = Math.min((int)event.getX() - dragOffsetX, maxLeft);
            leftPosition = Math.max(leftPosition, 0);

            int maxTop = parentView.getMeasuredHeight() - parentView.getPaddingBottom() - parentView.getPaddingTop() - getMeasuredHeight();
            topPosition = Math.min((int)event.getY() - dragOffsetY, maxTop);
            // Applied last, so the toolbar bound wins over maxTop; toolbarView is looked up in
            // attachViewport, which must run before a drag.
            topPosition = Math.max(topPosition, toolbarView.getBottom());
            requestLayout();
        }

        if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            dragging = false;
        }
        return true;
    }


    /**
     * Places the view at its dragged position, if any, and updates the
     * render viewport to match the view's position and size.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        // Uses the dragged position in place of the parent's bounds and the measured size.
        if (leftPosition != -1) {
            // Only leftPosition is checked because onDrag and setOrientation always set
            // topPosition together with it.
            left = leftPosition;
            top = topPosition;
            right = leftPosition + getMeasuredWidth();
            bottom = topPosition + getMeasuredHeight();
        }
        super.layout(left, top, right, bottom);

        if (renderViewport != null && (windowView != null)) {
            // Waits until the window view has a measured size, which avoids dividing by zero
            // below.
            if (getWindowHeight() <= 0 || getWindowWidth() <= 0) {
                return;
            }

            int[] location = new int[2];
            getLocationOnScreen(location);
            // Example: a view at screen y 400 in a window 1600 tall gives yRatio 0.25, and a view
            // 300 high gives heightRatio 0.1875.
            float newYRatio = ((float)location[1] / (float)getWindowHeight());
            float newXRatio = ((float)location[0] / (float)getWindowWidth());
            float newHeightRatio = (float)getMeasuredHeight() / (float)getWindowHeight();
            float newWidthRatio = (float)getMeasuredWidth() / (float)getWindowWidth();

            //Only update the viewport when the position or size changed
            if (newYRatio != yRatio || newXRatio != xRatio || newHeightRatio != heightRatio || newWidthRatio != widthRatio) {

                heightRatio = newHeightRatio;
                widthRatio = newWidthRatio;
                xRatio = newXRatio;
                yRatio = newYRatio;
                renderViewport.setPositionAndSize(newXRatio, newYRatio, newWidthRatio, newHeightRatio, 1);
            }
        }
    }

    public void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            if (leftPosition != -1) {
                // Rescales the stored position for the swapped window axes; for example, left 300
                // in a window 1080 wide and 1920 tall becomes 300 / 1080 * 1920 = 533.
                leftPosition = (int)((float)leftPosition / (float)getWindowWidth() * (float)getWindowHeight());
                topPosition = (int)((float)topPosition / (float)getWindowHeight() * (float)getWindowWidth());
            }
            if (sizeAnimator != null) {
                // Cancelling ends the animated sizing, so the next measure uses the dimension
                // resources for the new orientation.
                sizeAnimator.cancel();
            }
            requestLayout();
        }
    }

    public void setSmallSize(boolean small) {
        this.small = small;
        // Captured once, before animating, so the width keeps the same ratio to the height on
        // every frame.
        final float aspectRatio = (float)getMeasuredWidth() / (float)getMeasuredHeight();
        sizeAnimator = new ValueAnimator();
        int startPosition = getMeasuredHeight();
        boolean newSmall = this.small;
        int layoutWidth = getMeasuredWidth();
        int layoutHeight = getMeasuredHeight();
        int newSize = getPipDimension(newSmall);
        int endPosition = newSize;

        // Only the height is animated, and each frame sets the width from aspectRatio; for
        // example, a 300x400 view going small with a 400 dimension animates the height to 266 and
        // the width to about 200.
        sizeAnimator = ValueAnimator.ofInt(startPosition, endPosition);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                getLayoutParams().height = (Integer)valueAnimator.getAnimatedValue();
                getLayoutParams().width = Math.round((Integer)valueAnimator.getAnimatedValue() * aspectRatio);
                requestLayout();
            }
        });
        sizeAnimator.start();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // During the animation the default measure follows the layout params written by the update
        // listener.
        if ((sizeAnimator != null) && sizeAnimator.isRunning()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int containerWidth = MeasureSpec.getSize(widthMeasureSpec);
            int containerHeight = MeasureSpec.getSize(heightMeasureSpec);
            boolean newSmall = this.small;
            int baseWidth;
            int newWidth;

            // In landscape the width and height dimens
            // swap roles.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                baseWidth = getResources().getDimensionPixelSize(R.dimen.video_pip_height);
            } else {
                baseWidth = getResources().getDimensionPixelSize(R.dimen.video_pip_width);
            }

            // Small mode divides by 1.5; for example, a base of 240 pixels becomes 160.
            newWidth = newSmall ? (int)(baseWidth / 1.5F) : baseWidth;
            setMeasuredDimension(newWidth, getPipDimension(this.small));
        }
    }


    private int getPipDimension(boolean newSmall) {
        int dimension;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dimension = getResources().getDimensionPixelSize(R.dimen.video_pip_width);
        } else {
            dimension = getResources().getDimensionPixelSize(R.dimen.video_pip_height);
        }
        // Uses the same 1.5 divisor as the width, so small mode keeps the aspect ratio up to
        // rounding.
        return newSmall ? (int)((float)dimension / 1.5F) : dimension;
    }

    /**
     * Attaches the render viewport and shows the view, or hides it when the viewport is null.
     */
    public final void attachViewport(BbmPlatformVideo.RenderViewport renderViewport, View windowView) {
        // The toolbar is looked up in the parent, so the view must already have a parent when this
        // is called.
        toolbarView = ((View)getParent()).findViewById(R.id.call_toolbar_layout);
        this.renderViewport = renderViewport;
        this.windowView = windowView;

        if (this.renderViewport != null) {
            setVisibility(VISIBLE);
            requestLayout();
        } else {
            // Resetting the ratios makes the next attached viewport get a full update on its first
            // layout.
            xRatio = -1;
            yRatio = -1;
            heightRatio = -1;
            widthRatio = -1;
            setVisibility(GONE);
        }
    }


    private int getWindowHeight() {
        return windowView != null ? windowView.getMeasuredHeight() : 0;
    }

    private int getWindowWidth() {
        return windowView != null ? windowView.getMeasuredWidth() : 0;
    }
}
