/*
 * Holds a chat message together with its merge flags, conference flag, receipt-suppression flag,
 * bubble style, text scale and date-separator flag, all read by the bubble binders. The main
 * constructor rewrites the message's text to use only \n line endings, which changes the shared
 * Message in place. equals and hashCode cover the same eight fields; equals compares colors by
 * reference.
 */
package com.norvanor.ui.messages;

import com.norvanor.async.Value;
import com.norvanor.chat.Message;
import com.norvanor.ui.activities.ChatBubbleStyleProvider.BubbleStyle;

/**
 * This class packages up a message entry plus the merge hints and other position-invariant
 * data needed to render a message.
 */
public final class DecoratedMessage {

    public final Message message;
    public boolean mergeBefore = false;
    public boolean mergeAfter = false;
    public boolean isConference;
    public BubbleStyle colors;
    public Value<Float> scaleFactor;
    boolean suppressReceiptDisplay;
    public final boolean shouldShowDateSeparator;

    public DecoratedMessage(Message message,
                     boolean mergeBefore,
                     boolean mergeAfter,
                     boolean isConference,
                     boolean suppressReceiptDisplay,
                     BubbleStyle colors,
                     Value<Float> scaleFactor,
                     boolean shouldShowDateSeparator) {
        this.message = message;
        // normalize line endings to '\n'
        this.message.message = this.message.message.replace("\r\n", "\n").replace("\r", "\n");
        this.mergeBefore = mergeBefore;
        this.mergeAfter = mergeAfter;
        this.isConference = isConference;
        this.colors = colors;
        this.scaleFactor = scaleFactor;
        this.suppressReceiptDisplay = suppressReceiptDisplay;
        this.shouldShowDateSeparator = shouldShowDateSeparator;
    }

    /**
     * Holds an empty Message with no line-ending normalization. colors and scaleFactor stay null,
     * so binders that call scaleFactor.get() cannot bind this.
     */
    public DecoratedMessage() {
        message = new Message();
        shouldShowDateSeparator = false;
    }

    @Override
    public String toString() {
        return "DecoratedMessage{" +
                "mMessage=" + message +
                ", mMergeBefore=" + mergeBefore +
                ", mMergeAfter=" + mergeAfter +
                ", mIsConference=" + isConference +
                ", mSuppressMessageReceiptDisplay=" + suppressReceiptDisplay +
                ", mColors=" + colors +
                ", mScaleFactor=" + scaleFactor +
                ", shouldShowDateSeparator=" + shouldShowDateSeparator +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DecoratedMessage that = (DecoratedMessage) o;

        if (mergeBefore != that.mergeBefore) {
            return false;
        }
        if (mergeAfter != that.mergeAfter) {
            return false;
        }
        if (isConference != that.isConference) {
            return false;
        }
        if (suppressReceiptDisplay != that.suppressReceiptDisplay) {
            return false;
        }
        if (shouldShowDateSeparator != that.shouldShowDateSeparator) {
            return false;
        }
        if (message != null ? !message.equals(that.message) : that.message != null) {
            return false;
        }
        // Compared by reference, so two styles with equal contents still count as different.
        if (colors != that.colors) {
            return false;
        }
        return scaleFactor != null ? scaleFactor.equals(that.scaleFactor) : that.scaleFactor == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, multiplying the running value by 31 before each one
        // is added.
        int result = message != null ? message.hashCode() : 0;
        result = 31 * result + (mergeBefore ? 1 : 0);
        result = 31 * result + (mergeAfter ? 1 : 0);
        result = 31 * result + (isConference ? 1 : 0);
        result = 31 * result + (suppressReceiptDisplay ? 1 : 0);
        result = 31 * result + (colors != null ? colors.hashCode() : 0);
        result = 31 * result + (scaleFactor != null ? scaleFactor.hashCode() : 0);
        result = 31 * result + (shouldShowDateSeparator ? 1 : 0);
        return result;
    }
}
