/*
 * A TextView that turns its text, plain or HTML, into a Spannable with inline images sized to the
 * current text size, and caches the result. sourceText, htmlMode and spannedText record what was
 * last converted and how. setText, setHtmlText and setTextAsHtml therefore rebuild only when the
 * text or the mode changes, and setTextSize rebuilds from sourceText when the pixel size changes.
 * All the setters convert through toSpannable or toHtmlSpannable, so a subclass that overrides
 * these changes how every setter converts.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.util.UiUtils;
import com.norvanor.util.inlineimage.InlineImageManager;

public class InlineImageTextView extends BaseTextView {
    private String sourceText = "";
    /**
     * True when spannedText came from the HTML conversion; switching between the plain and the
     * HTML setters forces a rebuild even when the text is equal.
     */
    private boolean htmlMode = false;
    private Spannable spannedText = null;

    public InlineImageTextView(Context context) {
        super(context);
    }

    public InlineImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // In the layout editor preview the text is shown as given, with no conversion.
        if(this.isInEditMode()) {
            super.setText(text, type);
        } else {
            // only convert again when the source text changed
            if(text != null && (!text.equals(this.sourceText) || this.htmlMode) && !this.isInEditMode()) {
                this.spannedText = this.toSpannable(text);
                this.sourceText = text.toString();
            }

            // A null text skips conversion and shows the cached spannedText again, which is null
            // before any conversion has run.
            super.setText(this.spannedText, type);
            this.htmlMode = false;
        }
    }

    public void setHtmlText(CharSequence text) {
        if(text != null && (!text.equals(this.sourceText) || !this.htmlMode)) {
            this.spannedText = this.toHtmlSpannable(text);
            this.sourceText = text.toString();
        }

        super.setText(this.spannedText, TextView.BufferType.NORMAL);
        this.htmlMode = true;
    }

    /**
     * Same as setHtmlText, except that the caller picks the buffer type.
     */
    public final void setTextAsHtml(CharSequence text, TextView.BufferType type) {
        if(text != null && (!text.equals(this.sourceText) || !this.htmlMode)) {
            this.spannedText = this.toHtmlSpannable(text);
            this.sourceText = text.toString();
        }

        super.setText(this.spannedText, type);
        this.htmlMode = true;
    }

    protected Spannable toSpannable(CharSequence text) {
        return InlineImageManager.getInstance(this.getContext()).toSpannable(text, this.getTextSize());
    }

    protected Spannable toHtmlSpannable(CharSequence text) {
        InlineImageManager manager = InlineImageManager.getInstance(this.getContext());
        float textSize = this.getTextSize();
        // Html.fromHtml parses the markup, and the copy into a SpannableStringBuilder gives
        // applyInlineImages a mutable buffer.
        SpannableStringBuilder html = new SpannableStringBuilder(Html.fromHtml(text.toString()));
        return manager.applyInlineImages(html, textSize, html);
    }

    @Override
    public void setTextSize(int unit, float size) {
        // getTextSize is in pixels, so the check below compares effective sizes across units:
        // setting 14 sp when the size already equals 14 sp in pixels rebuilds nothing.
        float oldTextSize = this.getTextSize();
        super.setTextSize(unit, size);
        // inline images are sized by the text size, so rebuild the cached text
        if(this.getTextSize() != oldTextSize && !TextUtils.isEmpty(this.sourceText)) {
            // The rebuilt Spannable is stored and displayed right away.
            if(this.htmlMode) {
                this.spannedText = this.toHtmlSpannable(this.sourceText);
            } else {
                this.spannedText = this.toSpannable(this.sourceText);
            }
            // Editable extends Spannable, so it is tested first; the rebuilt text keeps the buffer
            // type of the text shown now.
            super.setText(this.spannedText, this.getText() instanceof Editable ? TextView.BufferType.EDITABLE
                    : this.getText() instanceof Spannable ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL);
        }

    }

    public final void setEndDrawable(Drawable drawable) {
        // Direction comes from the configuration of Alaskaki.getInstance()'s resources, not from
        // this view's context: right-to-left places the drawable on the right, otherwise on the
        // left.
        if(UiUtils.isRtlConfiguration(Alaskaki.getInstance().getResources().getConfiguration())) {
            this.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } else {
            this.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

    }
}
