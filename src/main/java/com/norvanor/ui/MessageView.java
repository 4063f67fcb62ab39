/*
 * A base message row that binds its sender, date and body text views in onFinishInflate and has
 * setters for them. The setters work only after inflation has finished.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.util.TimeFormatter;

public class MessageView extends RelativeLayout {
    protected TextView bodyView;
    protected TextView dateView;
    private boolean initialized = false;
    protected TextView senderView;

    public MessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.senderView = (TextView)this.findViewById(R.id.message_sender);
        this.dateView = (TextView)this.findViewById(R.id.message_date);
        this.bodyView = (TextView)this.findViewById(R.id.message_body);
        // Set once the child views are bound.
        this.initialized = true;
    }

    public void setSenderText(String text) {
        this.senderView.setText(text);
    }

    public void setDateText(long time) {
        // time is passed unchanged to TimeFormatter.formatDate together with this view's context.
        this.dateView.setText(TimeFormatter.formatDate(this.getContext(), time));
    }

    public void setBodyText(String text) {
        this.bodyView.setText(text);
    }
}
