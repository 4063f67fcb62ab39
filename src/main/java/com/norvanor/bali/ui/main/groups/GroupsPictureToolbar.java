/*
 * Toolbar for a group's picture screen that, after inflation, looks up the group avatar and
 * picture-count views from its layout. It stores them in public fields for other code to fill. It
 * loads no data itself.
 */
package com.norvanor.bali.ui.main.groups;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.ui.AvatarView;

public final class GroupsPictureToolbar extends Toolbar {
    public AvatarView mAvatarView;
    public TextView mPictureCountView;

    public GroupsPictureToolbar(Context context) {
        super(context);
    }

    public GroupsPictureToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupsPictureToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Both fields stay null until inflation finishes, and stay null if the layout lacks the
        // matching ids.
        this.mAvatarView = (AvatarView) findViewById(R.id.actionbar_group_icon);
        this.mPictureCountView = (TextView) findViewById(R.id.actionbar_picture_count);
    }
}
