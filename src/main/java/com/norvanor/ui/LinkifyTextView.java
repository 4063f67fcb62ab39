/*
 * A text view that keeps detected links clickable through HTML and inline image conversion and
 * handles taps and long presses on links itself. Before conversion, insertHtmlAndInlineImages
 * swaps each link found by LinkifyHelper for a numbered placeholder and runs the parent class's
 * converter. It then puts the link texts back and attaches underlined click spans to them.
 * onTouchEvent maps a touch to a text offset and consumes the gesture only when the touch lands on
 * a link: a short tap clicks the link, and a hold of 1100 ms long-clicks the parent view; other
 * touches get normal TextView handling.
 */
package com.norvanor.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.LinkifyHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkifyTextView extends InlineImageTextView {
    private int boldEnd;
    private boolean boldPending = false;
    private int boldStart;
    private final Handler handler;
    private final Runnable longPressRunnable;
    /**
     * True from a down event on a link until the long press runs or movement cancels it; a click
     * on up needs it still true.
     */
    private boolean longPressPending;
    private final long longPressTimeout = 1100L;
    private ClickableSpan pressedSpan = null;
    private boolean penetrateContextMenu;
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    private final float touchSlop = 5.0F;

    public LinkifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setLinkTextColor(this.getResources().getColor(R.color.blue_link));
        // Bound to the looper of the thread that constructs the view, so the long press runs on
        // that thread.
        this.handler = new Handler();
        this.longPressRunnable = new Runnable() {
            @Override
            public final void run() {
                ViewGroup parent = (ViewGroup)LinkifyTextView.this.getParent();
                // Long-clicks the parent only while that parent is itself attached under another
                // parent, then clears the pending flag so a later up event does not also click.
                if(parent != null && parent.getParent() != null) {
                    parent.performLongClick();
                }

                LinkifyTextView.this.longPressPending = false;
            }
        };
    }

    /**
     * Takes effect only on the next toSpannable or toHtmlSpannable call, since
     * insertHtmlAndInlineImages clears boldPending after applying it; start and end are offsets
     * into the formatted text, not the source.
     */
    public final void setBoldRange(boolean pending, int start, int end) {
        this.boldPending = pending;
        this.boldStart = start;
        this.boldEnd = end;
    }

    public void setPenetrateContextMenuTouchEvent(boolean penetrate) {
        this.penetrateContextMenu = penetrate;
    }

    @Override
    public boolean showContextMenu() {
        // While penetration is set, the context menu is not shown and false is returned.
        return this.penetrateContextMenu?false:super.showContextMenu();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int linkTouched;
        if(!this.isLayoutRequested() && this.getLayout() != null) {
            // Converts the touch into layout coordinates, then into a character offset on the
            // touched line.
            int offset = this.getLayout().getOffsetForHorizontal(this.getTouchLine(event), this.getTouchX(event));
            SpannableString text = new SpannableString(this.getText());
            ClickableSpan[] spans = text.getSpans(offset, offset, ClickableSpan.class);
            if(spans.length == 0) {
                this.pressedSpan = null;
                linkTouched = 0;
            } else {
                Layout layout = this.getLayout();
                int line = this.getTouchLine(event);
                int lineEnd = layout.getLineVisibleEnd(line);
                int lineEndX = (int)layout.getPrimaryHorizontal(lineEnd);
                int lineOfEnd = layout.getLineForOffset(lineEnd);
                // a touch past the end of the line's text does not hit the link
                int insideText;
                // Direction 1 is left to right: there the touch misses when it lies right of the
                // line's visible end, and for right to left it misses when it lies left of it;
                // both need the visible end offset to fall on this line or an earlier one.
                if(layout.getParagraphDirection(line) == 1) {
                    if(lineEndX < this.getTouchX(event) && lineOfEnd <= line) {
                        insideText = 0;
                    } else {
                        insideText = 1;
                    }
                } else if(lineEndX > this.getTouchX(event) && lineOfEnd <= line) {
                    insideText = 0;
                } else {
                    insideText = 1;
                }

                if(insideText != 0) {
                    this.pressedSpan = spans[0];
                    linkTouched = 1;
                } else {
                    this.pressedSpan = null;
                    linkTouched = 0;
                }
            }
        } else {
            // Without a layout no offset can be computed, so the touch counts as off any link.
            Logger.warn("detectLinkTouch when layout is not ready", new Object[]{this.getClass()});
            linkTouched = 0;
        }

        boolean handled;
        if(linkTouched != 0) {
            // Masked action codes: 0 down, 1 up, 2 move, 3 cancel.
            switch(event.getAction() & 255) {
            case 0:
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                this.touchDownTime = System.currentTimeMillis();
                // The long press fires after 1100 ms unless an up, a cancel or movement removes it
                // first.
                this.handler.postDelayed(this.longPressRunnable, 1100L);
                this.longPressPending = true;
                break;
            case 1:
            case 3:
                // A click fires only if the long press has neither run nor been cancelled by
                // movement, and the press lasted under 700 ms. From 700 to 1100 ms neither fires.
                // Cancel only drops the long press and never fires a click.
                if((event.getAction() & 255) == 1 && this.longPressPending && System.currentTimeMillis() - this.touchDownTime < 700L && this.pressedSpan != null) {
                    this.pressedSpan.onClick(this);
                }

                this.handler.removeCallbacks(this.longPressRunnable);
                break;
            case 2:
                // Movement of more than 5 px on either axis from the down point cancels both the
                // long press and the later click.
                if(Math.abs(this.touchDownX - event.getX()) > 5.0F || Math.abs(this.touchDownY - event.getY()) > 5.0F) {
                    this.longPressPending = false;
                    this.handler.removeCallbacks(this.longPressRunnable);
                }
            }

            // Link touches are always consumed, so TextView's own handling never sees them.
            handled = true;
        } else {
            // Drops any long press posted earlier once the touch is no longer over a link.
            this.handler.removeCallbacks(this.longPressRunnable);
            handled = super.onTouchEvent(event);
        }

        return handled;
    }

    @Override
    protected final Spannable toHtmlSpannable(CharSequence text) {
        // Both conversions go through insertHtmlAndInlineImages and pass the parent class's
        // conversion as the formatter, so links are cut out before it runs and restored
        // afterwards.
        return this.insertHtmlAndInlineImages(text, new LinkifyTextView.SpanFormatter() {
            @Override
            public final Spannable format(CharSequence source) {
                return LinkifyTextView.super.toHtmlSpannable(source);
            }
        });
    }

    @Override
    protected final Spannable toSpannable(CharSequence text) {
        return this.insertHtmlAndInlineImages(text, new LinkifyTextView.SpanFormatter() {
            @Override
            public final Spannable format(CharSequence source) {
                return LinkifyTextView.super.toSpannable(source);
            }
        });
    }

    private Spannable insertHtmlAndInlineImages(CharSequence text, LinkifyTextView.SpanFormatter formatter) {
        final Spannable linkified = LinkifyHelper.linkify(this.getContext(), text);
        // Sorting by start lets the running shift below count only replacements made earlier in
        // the text.
        List<ClickableSpan> links = Arrays.asList(linkified.getSpans(0, linkified.length(), ClickableSpan.class));
        Collections.sort(links, new Comparator<ClickableSpan>() {
            @Override
            public final int compare(ClickableSpan first, ClickableSpan second) {
                return linkified.getSpanStart(first) - linkified.getSpanStart(second);
            }
        });
        // replace every link by a "#n$s" placeholder so the formatter keeps it intact
        StringBuilder placeholderText = new StringBuilder(text);
        ArrayList<String> linkTexts = new ArrayList<>();
        int linkCount = 0;
        // shift is the total length change from earlier replacements and maps original offsets
        // into placeholderText. Example: a link at 4..14 becomes "#1$s", so shift is 4 - 10 = -6,
        // and a following link at 20..25 is replaced at 14..19.
        int shift = 0;
        for(ClickableSpan link : links) {
            int spanStart = linkified.getSpanStart(link);
            int spanEnd = linkified.getSpanEnd(link);
            // A mapped range outside the buffer ends the loop early and returns the formatter's
            // output for the text built so far, with no link spans attached.
            if(spanStart + shift < 0 || spanEnd + shift > placeholderText.length()) {
                return new SpannableStringBuilder(formatter.format(placeholderText.toString()));
            }

            linkTexts.add(placeholderText.substring(spanStart + shift, spanEnd + shift));
            ++linkCount;
            placeholderText.replace(spanStart + shift, spanEnd + shift, "#" + linkCount + "$s");
            shift = shift + ("#" + linkCount + "$s").length() - (spanEnd - spanStart);
        }

        SpannableStringBuilder result = new SpannableStringBuilder(formatter.format(placeholderText.toString()));
        int previousEnd = 0;
        int index = 1;
        // put the link texts back in place of the placeholders
        while(index <= linkCount) {
            // Each search starts at 0, and earlier placeholders are already replaced by then;
            // "#1$s" does not match inside "#10$s".
            int placeholderStart = result.toString().indexOf("#" + index + "$s");
            if(placeholderStart == -1) {
                // The formatter dropped or changed this placeholder; restoring stops here and
                // later indexes are not processed.
                Logger.error("InlineImageUtil insertHtmlAndInlineImages Html.fromHtml loses part of text", placeholderText, text);
                break;
            }

            // A placeholder's length is its digit count plus 3 for '#', '$' and 's', so "#12$s"
            // spans 5 characters.
            result.replace(placeholderStart, Integer.toString(index).length() + placeholderStart + 3, linkTexts.get(index - 1));
            int linkEnd = placeholderStart + linkTexts.get(index - 1).length();
            int spanFlags = linkified.getSpanFlags(links.get(index - 1));
            // The wrapper keeps the original span's click handling and flags but always draws the
            // link underlined.
            result.setSpan(new LinkifyTextView.UnderlinedClickableSpan(links.get(index - 1)), placeholderStart, linkEnd, spanFlags);
            // A link does not inherit surrounding bold or italic.
            result.setSpan(new StyleSpan(Typeface.NORMAL), placeholderStart, linkEnd, spanFlags);
            if(placeholderStart - previousEnd > 0) {
                // The text between links is forced to the current
                // text color.
                result.setSpan(new ForegroundColorSpan(this.getCurrentTextColor()), previousEnd, placeholderStart, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ++index;
            previousEnd = linkEnd;
        }

        // Trailing text after the last link is colored only when more than one character remains.
        if(result.length() - previousEnd > 1) {
            result.setSpan(new ForegroundColorSpan(this.getCurrentTextColor()), previousEnd, result.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        if(this.boldPending) {
            this.boldPending = false;
            // These offsets refer to the formatted result; setSpan throws if they fall outside its
            // length.
            result.setSpan(new StyleSpan(Typeface.BOLD), this.boldStart, this.boldEnd, 0);
        }

        return result;
    }

    private int getTouchX(MotionEvent event) {
        // Subtracting the total left padding and adding the horizontal scroll gives the x
        // coordinate the Layout uses; getTouchLine does the same vertically.
        return (int)event.getX() - this.getTotalPaddingLeft() + this.getScrollX();
    }

    private int getTouchLine(MotionEvent event) {
        return this.getLayout().getLineForVertical((int)event.getY() - this.getTotalPaddingTop() + this.getScrollY());
    }

    /**
     * Wraps one conversion step, so insertHtmlAndInlineImages can run either the plain or the HTML
     * conversion.
     */
    interface SpanFormatter {
        Spannable format(CharSequence text);
    }
    /**
     * Passes clicks to the span from LinkifyHelper and sets underline after ClickableSpan's
     * default link styling.
     */
    private final class UnderlinedClickableSpan extends ClickableSpan {
        private final ClickableSpan wrappedSpan;

        UnderlinedClickableSpan(ClickableSpan wrappedSpan) {
            this.wrappedSpan = wrappedSpan;
        }

        @Override
        public final void onClick(View view) {
            this.wrappedSpan.onClick(view);
        }

        @Override
        public final void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            paint.setUnderlineText(true);
        }
    }
}
