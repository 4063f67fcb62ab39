/*
 * Message row that shows a system message body as HTML together with a divider. onFinishInflate
 * finds both views, and setProtectedSystemMessage then fills in and reveals them.
 */
package com.norvanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.norvanor.R;

public class ProtectedSystemMessageView extends MessageView {
    protected LinkifyTextView messageBody;
    protected View messageBodyDivider;

    public ProtectedSystemMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        messageBody = (LinkifyTextView) findViewById(R.id.message_body);
        messageBodyDivider = findViewById(R.id.message_body_divider);
    }

    /**
     * Must be called after inflation, because both fields are used without null checks.
     */
    public void setProtectedSystemMessage(String htmlText) {
        messageBody.setVisibility(View.VISIBLE);
        messageBody.setHtmlText(htmlText);
        messageBodyDivider.setVisibility(View.VISIBLE);
    }

}
