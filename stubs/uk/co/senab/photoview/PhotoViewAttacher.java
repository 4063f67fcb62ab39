// Stand-in for PhotoView's attacher (uk.co.senab.photoview): passes a single tap on its view to the
// listener, with the tap's place as fractions (0..1) of the view's width and height.
package uk.co.senab.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    private OnPhotoTapListener photoTapListener;

    PhotoViewAttacher(final ImageView view) {
        final GestureDetector detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (photoTapListener == null || view.getWidth() == 0 || view.getHeight() == 0) {
                    return false;
                }
                photoTapListener.onPhotoTap(view, e.getX() / view.getWidth(), e.getY() / view.getHeight());
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }
}
