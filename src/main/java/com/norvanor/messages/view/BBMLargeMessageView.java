/*
 * Shows a large text message as a FrameLayout holding a link-aware body, a date, a status icon and
 * a read-status label bound from its layout. The body is filled through setMessageBody, which
 * passes the text through StringUtils.sanitize; the other views are handed out raw through
 * getters.
 */
package com.norvanor.messages.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;
import com.norvanor.util.StringUtils;

public class BBMLargeMessageView extends FrameLayout {
    @BindView(R.id.large_message_body)
    LinkifyTextView messageBody;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;
    @BindView(R.id.read_message_textview)
    TextView readMessageStatus;

    public BBMLargeMessageView(Context context) {
        this(context, null, 0);
    }

    private BBMLargeMessageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.new_chat_bubble_large_message, this);
        // Must come after the inflate, since setMessageBody and the getters rely on the fields it
        // sets.
        ButterKnife.bind(this);
    }

    public void setMessageBody(String messageBodyContent) {
        // Depends on the binding done in the constructor; messageBody is null after an unbind.
        this.messageBody.setText(StringUtils.sanitize(messageBodyContent));
    }

    public LinkifyTextView getMessageBody() {
        return this.messageBody;
    }

    public TextView getMessageDate() {
        return this.messageDate;
    }

    public ImageView getMessageStatus() {
        return this.messageStatus;
    }

    public TextView getReadMessageStatus() {
        return this.readMessageStatus;
    }
}
