package com.norvanor.util.inlineimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.util.TypedValue;

import com.norvanor.ui.BoundedDrawableSpan;
import com.norvanor.ui.InlineImageTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A text view that shows message text puts an emoticon image over each emoticon's text (from the
 * app's emoticon list, read from the app's assets), sized 1.4 times the text size.
 */
@RunWith(RobolectricTestRunner.class)
public class InlineEmoticonTextTest {

    @Test
    public void emoticonTextsBecomeInlineImages() {
        InlineImageTextView view = new InlineImageTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f);
        view.setText("hi :) bye :-( ok");

        Spanned shown = (Spanned) view.getText();
        BoundedDrawableSpan[] spans = shown.getSpans(0, shown.length(), BoundedDrawableSpan.class);
        assertEquals(2, spans.length);
        assertEquals(":)", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
        assertEquals(":-(", shown.subSequence(shown.getSpanStart(spans[1]), shown.getSpanEnd(spans[1])).toString());
        assertEquals(28, spans[0].getDrawable().getBounds().height());
        // The image comes from the packed assets (emoticon/emoticon_001.png), not an empty stand-in.
        assertTrue(spans[0].getDrawable().getIntrinsicWidth() > 0 && spans[0].getDrawable().getIntrinsicHeight() > 0);
    }

    /** An emoticon that closes a text begun like a longer image text still gets its image. */
    @Test
    public void emoticonInsideAnUnfinishedLongerTextBecomesAnInlineImage() {
        InlineImageTextView view = new InlineImageTextView(RuntimeEnvironment.getApplication());
        view.setText("see (flag:)");

        Spanned shown = (Spanned) view.getText();
        BoundedDrawableSpan[] spans = shown.getSpans(0, shown.length(), BoundedDrawableSpan.class);
        assertEquals(1, spans.length);
        assertEquals(":)", shown.subSequence(shown.getSpanStart(spans[0]), shown.getSpanEnd(spans[0])).toString());
    }
}
