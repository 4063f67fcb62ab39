package com.norvanor.bali.ui.toolbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.norvanor.R;
import com.norvanor.ui.InlineImageTextView;

/**
 * A toolbar that uses two {@link InlineImageTextView}s for the title and subtitle, and only routes the title and
 * subtitle text to those views.
 *
 * @see ButtonToolbar
 */
public class InlineImageTextViewToolbar extends Toolbar {

    /**
     * Both views come from onFinishInflate. The title and subtitle overrides below use them
     * without null checks, so they work only after inflation.
     */
    private InlineImageTextView titleView;
    public InlineImageTextView subtitleView;

    public InlineImageTextViewToolbar(final Context context) {
        super(context);
    }

    public InlineImageTextViewToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public InlineImageTextViewToolbar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Toolbar's built-in title views are bypassed. Text set through these overrides appears
        // only in these two views.
        titleView = (InlineImageTextView) findViewById(R.id.toolbar_title);
        subtitleView = (InlineImageTextView) findViewById(R.id.toolbar_subtitle);
    }

    /** Get the current title text. */
    @Override
    public CharSequence getTitle() {
        return titleView.getText();
    }

    /** Set the title text. */
    @Override
    public void setTitle(final CharSequence title) {
        titleView.setText(title);
    }

    /** Get the current subtitle text. */
    @Override
    public CharSequence getSubtitle() {
        return subtitleView.getText();
    }

    /** Set the subtitle text. */
    @Override
    public void setSubtitle(final CharSequence subtitle) {
        subtitleView.setText(subtitle);
    }
}
