/*
 * Image view that lets the user drag and pinch-zoom its drawable by editing an image matrix.
 * Measuring fits the drawable to the view at zoom 1, centres it and records the fitted size in
 * origWidth and origHeight. Dragging translates the matrix, and the scale listener scales it while
 * keeping currentZoom between minZoom and maxZoom. After each move, scale or measure, fixTrans
 * pulls the translation back into range. touchMode is shared by the touch and scale listeners and
 * decides whether moves pan.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class TouchImageView extends ObservingImageView {
    // This matrix will be used to move and zoom image
    Matrix matrix;
    float[] matrixValues;

    // 0 = none, 1 = drag, 2 = zoom
    int touchMode = 0;
    // Remember last point position for dragging
    PointF lastPoint = new PointF();
    // Start point of the current touch, used for click detection
    PointF startPoint = new PointF();

    // Scale
    ScaleGestureDetector scaleDetector;
    Context context;
    float minZoom = 1f;
    float maxZoom = 3f;
    float currentZoom = 1f;

    // View attributes
    int viewWidth, viewHeight;
    /**
     * Size of the drawable as fitted at zoom 1; multiplied by currentZoom, it gives the size of
     * the content on screen.
     */
    protected float origWidth, origHeight;
    int prevWidth, prevHeight;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix = new Matrix();
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Allow Scale to work
                scaleDetector.onTouchEvent(event);

                PointF current = new PointF(event.getX(), event.getY());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastPoint.set(current);
                        startPoint.set(lastPoint);
                        touchMode = 1;
                        break;
                    }

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == 1) {
                            float dx = current.x - lastPoint.x;
                            float dy = current.y - lastPoint.y;
                            // Panning along an axis is dropped when the zoomed content fits in the
                            // view on that axis.
                            float fixTransX = getScrollDelta(dx, viewWidth, origWidth * currentZoom);
                            float fixTransY = getScrollDelta(dy, viewHeight, origHeight * currentZoom);
                            matrix.postTranslate(fixTransX, fixTransY);
                            fixTrans();
                            lastPoint.set(current.x, current.y);
                        }
                        break;

                    case MotionEvent.ACTION_UP: {
                        touchMode = 0;
                        int xDiff = (int) Math.abs(current.x - startPoint.x);
                        // A release within 15 px of the press on both axes counts as a tap and
                        // runs performClick; a longer drag does not.
                        int yDiff = (int) Math.abs(current.y - startPoint.y);
                        if (xDiff < 15 && yDiff < 15)
                            performClick();
                        break;
                    }
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of two fingers clears the mode, so the remaining finger does
                        // not pan until a new press.
                        touchMode = 0;
                        break;
                }

                setImageMatrix(matrix);
                invalidate();
                // Returning true claims the whole gesture stream, so the view's own touch handling
                // does not run.
                return true; // indicate event was handled
            }
        });
    }

    // -------------
    // Zoom support
    // -------------
    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            float origScale = currentZoom;
            currentZoom *= scaleFactor;

            // Clamping also reduces the applied factor: at zoom 2.5 with factor 1.5, the zoom
            // would be 3.75, so it becomes 3 and the matrix is scaled by 3 / 2.5 = 1.2.
            if (currentZoom > maxZoom) {
                currentZoom = maxZoom;
                scaleFactor = maxZoom / origScale;
            } else if (currentZoom < minZoom) {
                currentZoom = minZoom;
                scaleFactor = minZoom / origScale;
            }

            // While the zoomed content fits the view on both axes, it scales about the view
            // centre; otherwise it scales about the fingers' focus point.
            if (origWidth * currentZoom <= viewWidth && origHeight * currentZoom <= viewHeight)
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
            else
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

            fixTrans();
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Rescales image when the view size changes
        if (prevWidth == viewWidth && prevHeight == viewHeight
            || viewWidth == 0 || viewHeight == 0)
            return;
        prevHeight = viewHeight;
        prevWidth = viewWidth;

        // Fit to screen.
        if (currentZoom == 1) {
            // The fit runs only at zoom 1, so a zoomed image keeps its matrix on resize and is
            // only re-clamped by fixTrans.
            float scale;
            Drawable drawable = getDrawable();
            // The previous size is already stored, so with no usable drawable the fit is not tried
            // again until the view size changes.
            if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0)
                return;
	        int bmWidth = drawable.getIntrinsicWidth();
            int bmHeight = drawable.getIntrinsicHeight();

            // Scaling by the smaller ratio makes the whole image fit. A 540x540 drawable in a
            // 1080x1920 view gives min(2, 3.56) = 2, which produces a 1080x1080 image with 420 px
            // left above and below and none at the sides.
            scale = Math.min((float) viewWidth / (float) bmWidth, (float) viewHeight / (float) bmHeight);
            matrix.setScale(scale, scale);

            // Center the image
            float redundantYSpace = (float) viewHeight - (scale * (float) bmHeight);
            float redundantXSpace = (float) viewWidth - (scale * (float) bmWidth);
            redundantYSpace /= 2f;
            redundantXSpace /= 2f;

            matrix.postTranslate(redundantXSpace, redundantYSpace);

            origWidth = viewWidth - 2 * redundantXSpace;
            origHeight = viewHeight - 2 * redundantYSpace;
            setImageMatrix(matrix);
        }
        fixTrans();
    }

	/**
	 * A zoom above the new maximum is not reduced here; the limit applies from the next scale
	 * step.
	 */
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

    void fixTrans() {
        matrix.getValues(matrixValues);
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];

        float fixTransX = getCorrection(transX, viewWidth, origWidth * currentZoom);
        float fixTransY = getCorrection(transY, viewHeight, origHeight * currentZoom);

        if (fixTransX != 0f || fixTransY != 0f)
            matrix.postTranslate(fixTransX, fixTransY);
    }

    /**
     * Returns the shift that brings a translation into the allowed range. Content wider than the
     * view may move from viewSize - contentSize to 0, and narrower content from 0 to viewSize -
     * contentSize. With 1620 px content in a 1080 px view the range is -540 to 0, so a translation
     * of 100 gives -100 and -600 gives 60.
     */
    private static float getCorrection(float curr, float viewSize, float contentSize) {
        float minScroll, maxScroll;

        if (contentSize <= viewSize) {
            minScroll = 0;
            maxScroll = viewSize - contentSize;
        } else {
            minScroll = viewSize - contentSize;
            maxScroll = 0;
        }

        if (curr < minScroll)
            return -curr + minScroll;
        else if (curr > maxScroll)
            return -curr + maxScroll;
        else
            return 0;
    }

    static float getScrollDelta(float delta, float viewSize, float contentSize) {
        return contentSize <= viewSize ? 0f : delta;
    }
}
