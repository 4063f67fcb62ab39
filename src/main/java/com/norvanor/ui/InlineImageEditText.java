/*
 * An edit text whose contents re-apply inline image spans after every edit and replace the word
 * "mypin" with the local pin. WeakEditableFactory makes each Editable an InlineImageEditable,
 * whose replace calls setInlineImageSpans after the change. pinLoader fetches the pin from the
 * data model until it is non-empty; until then "mypin" stays as typed. Outside edit mode,
 * ArrowKeyConsumingMovement reports arrow keys as handled.
 */
package com.norvanor.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.log.Logger;
import com.norvanor.util.inlineimage.InlineImageManager;

import java.lang.ref.WeakReference;
import java.util.StringTokenizer;

public class InlineImageEditText extends AppCompatEditText {
    private String myPin;
    /**
     * isSatisfied reloads myPin on each check and succeeds once it is non-empty; in edit mode it
     * succeeds without loading anything.
     */
    private final ConditionalMonitor pinLoader = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() {
            if(!InlineImageEditText.this.isInEditMode()) {
                InlineImageEditText.this.myPin = Alaskaki.getDataModel().getLocalPin();
            }

            return !TextUtils.isEmpty(InlineImageEditText.this.myPin) || InlineImageEditText.this.isInEditMode();
        }
    };

    public InlineImageEditText(Context context) {
        this(context, (AttributeSet)null);
    }

    public InlineImageEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InlineImageEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // In edit mode none of the wrapping or pin loading is set up, so the view behaves as a
        // plain edit text.
        if(!this.isInEditMode()) {
            this.setMovementMethod(new ArrowKeyConsumingMovement());
            this.setEditableFactory(new WeakEditableFactory(this));
            this.pinLoader.start();
        }

    }

    /**
     * Replaces the first space-separated "mypin", in any letter case, with the pin, then removes
     * every BoundedDrawableSpan and lets InlineImageManager add spans for the current text.
     */
    private void setInlineImageSpans(Editable editable) {
        int start = 0;
        String snapshot = editable.toString();
        StringTokenizer tokenizer = new StringTokenizer(snapshot, " ");

        while(tokenizer.hasMoreTokens()) {
            String word = tokenizer.nextToken();
            // Offsets come from each token's actual position in the text. For "hi  mypin", "hi"
            // covers 0..2 and "mypin" covers 4..9.
            start = snapshot.indexOf(word, start);
            int end = word.length() + start;
            if("mypin".equalsIgnoreCase(word) && !TextUtils.isEmpty(this.myPin)) {
                editable.replace(start, end, this.myPin);
                // The nested replace re-runs this method on the updated text, so these offsets stop here.
                break;
            }

            // Skips the one space after the word; when more spaces follow, indexOf above still
            // finds the next word.
            start = end + 1;
        }

        // Old spans are removed first so spans for earlier text do not stay next to the new ones.
        removeImageSpans(editable);
        InlineImageManager.getInstance(this.getContext()).applyInlineImages(editable.toString(), this.getTextSize(), editable);
    }

    private static void removeImageSpans(Editable editable) {
        BoundedDrawableSpan[] imageSpans = editable.getSpans(0, editable.length(), BoundedDrawableSpan.class);

        for(BoundedDrawableSpan image : imageSpans) {
            editable.removeSpan(image);
        }

    }

    /**
     * Each arrow move still runs, but returning true marks the key as handled even when the cursor
     * could not move.
     */
    private static final class ArrowKeyConsumingMovement extends ArrowKeyMovementMethod {
        protected final boolean left(TextView widget, Spannable buffer) {
            super.left(widget, buffer);
            return true;
        }

        protected final boolean right(TextView widget, Spannable buffer) {
            super.right(widget, buffer);
            return true;
        }

        protected final boolean up(TextView widget, Spannable buffer) {
            super.up(widget, buffer);
            return true;
        }

        protected final boolean down(TextView widget, Spannable buffer) {
            super.down(widget, buffer);
            return true;
        }
    }

    /**
     * Holds the view weakly; once it is gone, plain SpannableStringBuilder instances are returned
     * with no image handling.
     */
    static final class WeakEditableFactory extends Editable.Factory {
        WeakReference<InlineImageEditText> textRef;

        public WeakEditableFactory(InlineImageEditText editText) {
            this.textRef = new WeakReference<>(editText);
        }

        public final Editable newEditable(CharSequence source) {
            InlineImageEditText text = this.textRef.get();
            if(text == null) {
                return new SpannableStringBuilder(source);
            } else {
                InlineImageManager imageManager = InlineImageManager.getInstance(text.getContext());
                // The source is turned into spans at the view's current text size before it is
                // wrapped.
                return new InlineImageEditText.InlineImageEditable(imageManager.toSpannable(source, text.getTextSize()), text);
            }
        }
    }

    static final class InlineImageEditable extends SpannableStringBuilder {
        WeakReference<InlineImageEditText> textRef;

        public InlineImageEditable(CharSequence text, InlineImageEditText textView) {
            super(text);
            this.textRef = new WeakReference<>(textView);
        }

        /**
         * Runs the base edit first, then re-applies spans through the owning view if it still
         * exists, so the spans match the text as it is after the change.
         */
        public final SpannableStringBuilder replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
            Logger.error("LE::replace %d %d %d %d", new Object[]{Integer.valueOf(start), Integer.valueOf(end), Integer.valueOf(tbstart), Integer.valueOf(tbend)});
            super.replace(start, end, tb, tbstart, tbend);
            InlineImageEditText text = this.textRef.get();
            if(text != null) {
                text.setInlineImageSpans(this);
            }

            return this;
        }
    }
}
