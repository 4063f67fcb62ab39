/*
 * A horizontal LinearLayout that inflates a text-message layout into itself and exposes its body,
 * date, date/status container and status icon through getters. Every constructor ends in initView,
 * which inflates the layout, assigns the view id, binds the annotated fields with ButterKnife and
 * sets the orientation. The fields are only usable after that call. The nested MessageIcon enum
 * pairs each message state with a name and two drawable ids, a normal and a white variant.
 */
package com.norvanor.messages.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.R;
import com.norvanor.ui.LinkifyTextView;

public class BbmTextMessageView extends LinearLayout {
    @BindView(R.id.message_body)
    LinkifyTextView messageBody;
    @BindView(R.id.message_date_status_container)
    View messageDateContainer;
    @BindView(R.id.message_date)
    TextView messageDate;
    @BindView(R.id.message_status)
    ImageView messageStatus;

    /**
     * The one- and two-argument constructors chain down to the three-argument one, so initView
     * runs once per instance.
     */
    public BbmTextMessageView(Context context) {
        this(context, null);
    }

    public BbmTextMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BbmTextMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Only callable on API 21 and up, where the four-argument LinearLayout constructor exists.
     */
    @TargetApi(21)
    public BbmTextMessageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's views as children, which must happen
        // before ButterKnife.bind can find them.
        LayoutInflater.from(context).inflate(R.layout.view_text_message, this);
        // Runs after super has applied XML attributes, so every instance ends up with
        // R.id.message_view, replacing any id given in XML.
        setId(R.id.message_view);
        ButterKnife.bind(this);
        setOrientation(HORIZONTAL);
    }

    /**
     * MESSAGE_ICON_NONE uses -1 for both drawable ids, the same value ChatBubble.setStatus skips;
     * MESSAGE_ICON_RETRACTED uses one drawable for both variants.
     */
    public enum MessageIcon {
        MESSAGE_ICON_SENT("message_icon_sent", R.drawable.ic_sent, R.drawable.ic_sent_white),
        MESSAGE_ICON_SENDING("message_icon_sending", R.drawable.ic_sending, R.drawable.ic_sending_white),
        MESSAGE_ICON_DELIVERED("message_icon_delivered", R.drawable.ic_delivered, R.drawable.ic_delivered_white),
        MESSAGE_ICON_READ("message_icon_read", R.drawable.ic_read, R.drawable.ic_read_white),
        MESSAGE_ICON_RETRACTED("message_icon_retract", R.drawable.msg_retract, R.drawable.msg_retract),
        MESSAGE_ICON_NONE("message_icon_none", -1, -1);

        public final String iconName;
        public final int iconRes;
        public final int whiteIconRes;

        MessageIcon(String name, int res, int whiteRes) {
            this.iconName = name;
            this.iconRes = res;
            this.whiteIconRes = whiteRes;
        }
    }

    public LinkifyTextView getMessageBody() {
        return this.messageBody;
    }

    public View getMessageDateContainer() {
        return this.messageDateContainer;
    }

    public ImageView getMessageStatus() {
        return this.messageStatus;
    }

    public TextView getMessageDate() {
        return this.messageDate;
    }
}
