package com.norvanor.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import com.norvanor.ui.activities.ViewChannelPostActivity;

/**
 * Used in {@link ViewChannelPostActivity} to capture height change when keyboard shown/hidden,
 * but only when it's explicitly asked to (scrollOnSizeChange).
 * When the view shrinks while scrollOnSizeChange is set, the comment list is refreshed and
 * scrolled so that the activity's selected comment is at the top of the list.
 */
public class ChannelPostCommentListView extends ListView {
    //scroll to the selected comment when view size changes
    public boolean scrollOnSizeChange;

    public ChannelPostCommentListView(Context context) {
        super(context);
    }

    public ChannelPostCommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelPostCommentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Logs the old and new heights so keyboard-driven resizes can be traced.
        Log.d("jdoe", "onSizeChanged, oldh: " + oldh + ", h: " + h + ", mScrollOnSizeChange: " + scrollOnSizeChange);
        super.onSizeChanged(w, h, oldw, oldh);
        // The context must be a ViewChannelPostActivity, which supplies the adapter and the
        // selected position.
        if (scrollOnSizeChange && oldh > h) { // only do this when the view shrinks
            final ViewChannelPostActivity viewChannelPostActivity = ((ViewChannelPostActivity) getContext());
            //force comment list view to refresh
            viewChannelPostActivity.commentAdapter.notifyDataSetChanged();
            clearFocus();
            // The selection is set in a posted runnable so it runs after the resize layout pass.
            // Clearing the flag there makes the scroll happen once for each request.
            post(new Runnable() {
                @Override
                public void run() {
                    int position = ((ViewChannelPostActivity) getContext()).selectedCommentPosition;
                    Log.d("jdoe", "onSizeChanged, setSelection to position: " + position);
                    setSelectionFromTop(position, 0);
                    scrollOnSizeChange = false;
                }
            });
        }
    }
}
