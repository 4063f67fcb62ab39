// Stand-in for PhotoView (uk.co.senab.photoview), a zoomable image view that no registry here serves:
// an ImageView whose attacher reports single taps on it; no pinch zoom.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attacher = new PhotoViewAttacher(this);
    }

    public PhotoViewAttacher getIPhotoViewImplementation() {
        return this.attacher;
    }
}
