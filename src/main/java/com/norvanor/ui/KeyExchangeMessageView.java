/*
 * A message row with a body text, an enter button, a resend button and a divider, switched between
 * three key exchange states and a hidden state. Each state setter shows the body as HTML through
 * LinkifyTextView.setHtmlText and sets the visibility of all four views, so the last call alone
 * decides what is shown. The views are bound in onFinishInflate, which must run before any setter.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.norvanor.R;
import com.norvanor.ui.messages.MessageViewHelper;

public class KeyExchangeMessageView extends MessageView {
    protected View bodyDivider;
    protected Button enterButton;
    protected LinkifyTextView messageBody;
    protected Button resendButton;

    public KeyExchangeMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // R.id.message_body is the same id that MessageView binds as bodyView, so both fields look
        // up the same view in this hierarchy.
        this.messageBody = (LinkifyTextView)this.findViewById(R.id.message_body);
        this.enterButton = (Button)this.findViewById(R.id.enter_button);
        this.resendButton = (Button)this.findViewById(R.id.resend_button);
        this.bodyDivider = this.findViewById(R.id.message_body_divider);
    }

    public final void setBodyTextSize(float size) {
        MessageViewHelper.setTextSizeScaled(this.messageBody, size);
    }

    public final void setKeyExchangeInitiator(String text) {
        this.messageBody.setVisibility(View.VISIBLE);
        this.messageBody.setHtmlText(text);
        this.enterButton.setVisibility(View.GONE);
        // The initiator state offers resending; the receiver state offers the enter button
        // instead, and the status state offers neither.
        this.resendButton.setVisibility(View.VISIBLE);
        this.bodyDivider.setVisibility(View.VISIBLE);
    }

    public void setKeyExchangeReceiver(String text) {
        this.messageBody.setVisibility(View.VISIBLE);
        this.messageBody.setHtmlText(text);
        this.enterButton.setVisibility(View.VISIBLE);
        this.resendButton.setVisibility(View.GONE);
        this.bodyDivider.setVisibility(View.VISIBLE);
    }

    public void setKeyExchangeStatus(String text) {
        this.messageBody.setVisibility(View.VISIBLE);
        this.messageBody.setHtmlText(text);
        this.enterButton.setVisibility(View.GONE);
        this.resendButton.setVisibility(View.GONE);
        this.bodyDivider.setVisibility(View.VISIBLE);
    }

    public final void hideKeyExchange() {
        this.messageBody.setVisibility(View.GONE);
        this.enterButton.setVisibility(View.GONE);
        this.resendButton.setVisibility(View.GONE);
        this.bodyDivider.setVisibility(View.GONE);
    }
}
