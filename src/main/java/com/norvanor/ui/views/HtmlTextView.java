/*
 * TextView that shows HTML markup: text from a string, a string resource or the view's XML
 * attribute is parsed with Html.fromHtml and set as styled text.
 */
package com.norvanor.ui.views;

import com.norvanor.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;


public class HtmlTextView extends TextView {
    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        // Only the constructors that take an AttributeSet read the HTML attribute; the
        // one-argument constructor starts with no text.
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HtmlTextView, 0, 0);
        try {
            // Index 0 of the HtmlTextView styleable holds the markup; an empty or missing value
            // leaves the text unset.
            String htmlText = a.getString(0);
            if (!TextUtils.isEmpty(htmlText)) {
                setHtmlText(htmlText);
            }
        } finally {
            // Recycling in finally releases the TypedArray even if parsing throws.
            a.recycle();
        }
    }

    public void setHtmlText(int resID) {
        super.setText(Html.fromHtml(getContext().getString(resID)));
    }

    public void setHtmlText(String htmlString) {
        super.setText(Html.fromHtml(htmlString));
    }
}
