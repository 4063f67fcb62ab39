/*
 * A popup that covers the whole window and closes on a single tap. Call attachTouchDismiss before
 * show. It puts a gesture detector on the content view, installs that view and sets the
 * full-window size, focus and animation. show then places the popup at the anchor window's
 * top-left corner.
 */
package com.norvanor.ui.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.norvanor.R;

public class TouchDismissPopup extends PopupWindow {
    public final void attachTouchDismiss(View view) {
        // onDown must return true so the detector keeps getting the rest of the gesture and can
        // report onSingleTapUp. Scroll and fling return false and are not consumed.
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public final boolean onSingleTapUp(MotionEvent e) {
                TouchDismissPopup.this.dismiss();
                return true;
            }

            @Override
            public final boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public final void onShowPress(MotionEvent e) {
            }

            @Override
            public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public final void onLongPress(MotionEvent e) {
            }

            @Override
            public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Whatever the detector returns is passed on as the touch result, so only taps and
                // down events count as handled.
                return detector.onTouchEvent(event);
            }
        });
        setBackgroundDrawable(new BitmapDrawable((Resources) null, (Bitmap) null));
        setContentView(view);
        // The popup covers the whole window.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup take key events such as back while it is shown.
        setFocusable(true);
        setAnimationStyle(R.style.TechTipAnimation);
    }

    public final boolean show(View anchor) {
        // Returns false without showing for a null anchor or a gone window.
        if (anchor == null || anchor.getWindowVisibility() == View.GONE) {
            return false;
        }
        // With NO_GRAVITY and zero offsets the popup sits at the top-left of the anchor's window.
        // The anchor supplies only the window.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        return true;
    }
}
