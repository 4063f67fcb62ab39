/*
 * Inflates a fixed frame layout into itself from every constructor. Later, setViewStub chooses the
 * layout for the contents stub inside that frame and inflates it in place. Subclasses can override
 * inflateLayout to supply a different frame.
 */
package com.norvanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.norvanor.R;

public class ShadowFrame extends RelativeLayout {

    public ShadowFrame(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ShadowFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ShadowFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    protected void inflateLayout(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.shadow_frame, this);
    }

    /**
     * Works once per frame: inflating removes the stub from the hierarchy, so a later lookup of
     * the contents id no longer returns a ViewStub.
     */
    public void setViewStub(int resource) {
        ((ViewStub) findViewById(R.id.contents)).setLayoutResource(resource);
        ((ViewStub) findViewById(R.id.contents)).inflate();
    }
}
