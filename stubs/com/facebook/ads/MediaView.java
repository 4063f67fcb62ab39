// Stand-in for the Facebook Audience Network SDK (no registry serves it): the view a native ad's media shows in. With no ad
// server here it stays empty.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }
}
