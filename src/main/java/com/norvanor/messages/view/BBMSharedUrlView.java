package com.norvanor.messages.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.norvanor.ui.LinkifyTextView;

/**
 * Bubble for a shared link. It inflates nothing itself, so its fields stay null until a binding
 * assigns them.
 */
public class BBMSharedUrlView extends FrameLayout {
    @BindView
    LinkifyTextView messageBody;
    @BindView
    ImageView contextPhoto;
    @BindView
    TextView label;
    @BindView
    TextView subLabel;
    @BindView
    View divider;
    @BindView
    TextView messageDate;
    @BindView
    ImageView messageStatus;

    public LinkifyTextView getMessageBody() {
        return messageBody;
    }

    public ImageView getContextPhoto() {
        return contextPhoto;
    }

    public TextView getLabel() {
        return label;
    }

    public TextView getSubLabel() {
        return subLabel;
    }

    public View getDivider() {
        return divider;
    }

    public TextView getMessageDate() {
        return messageDate;
    }

    public ImageView getMessageStatus() {
        return messageStatus;
    }

    /**
     * The only constructor. It is protected, so instances come from subclasses or from this
     * package.
     */
    protected BBMSharedUrlView() {
        super(null);
    }
}
