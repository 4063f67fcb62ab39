/*
 * Holds a group message together with its group URI, merge flags, bubble style, text scale and
 * date-separator flag, which is what a group bubble needs to render it. The constructor normalises
 * line endings in the message text in place, which changes the GroupMessage object itself. equals
 * and hashCode cover the same seven fields; equals compares colors by reference.
 */
package com.norvanor.ui.messages;

import android.text.TextUtils;

import com.norvanor.async.Value;
import com.norvanor.group.GroupMessage;
import com.norvanor.ui.activities.ChatBubbleStyleProvider.BubbleStyle;

/**
 * This class packages up a group chat message plus the merge hints and other position-invariant
 * data needed to render it.
 */
public final class DecoratedGroupChat {
    public GroupMessage groupChat;
    public String groupUri;
    public boolean mergeBefore = false;
    public boolean mergeAfter = false;
    public BubbleStyle colors;
    public Value<Float> scaleFactor;
    /**
     * The only final field. The others can be changed after construction.
     */
    public final boolean shouldShowDateSeparator;

    public DecoratedGroupChat(GroupMessage groupChat,
                              boolean mergeBefore,
                              boolean mergeAfter,
                              String groupUri,
                              BubbleStyle colors,
                              Value<Float> scaleFactor,
                              boolean shouldShowDateSeparator) {
        this.groupChat = groupChat;
        this.mergeBefore = mergeBefore;
        this.mergeAfter = mergeAfter;
        // Skipped for a null message or empty text. For example, "a\r\nb\rc" becomes "a\nb\nc".
        // Replacing \r\n first keeps a CRLF pair from turning into two newlines.
        if (this.groupChat != null && !TextUtils.isEmpty(this.groupChat.text)) {
            this.groupChat.text = this.groupChat.text.replace("\r\n", "\n").replace("\r", "\n");
        }
        this.groupUri = groupUri;
        this.colors = colors;
        this.scaleFactor = scaleFactor;
        this.shouldShowDateSeparator = shouldShowDateSeparator;
    }

    @Override
    public String toString() {
        return "DecoratedGroupChat{" +
                "mGroupChat=" + groupChat +
                ", mGroupUri='" + groupUri + '\'' +
                ", mMergeBefore=" + mergeBefore +
                ", mMergeAfter=" + mergeAfter +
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

        DecoratedGroupChat that = (DecoratedGroupChat) o;

        if (mergeBefore != that.mergeBefore) {
            return false;
        }
        if (mergeAfter != that.mergeAfter) {
            return false;
        }
        if (shouldShowDateSeparator != that.shouldShowDateSeparator) {
            return false;
        }
        if (groupChat != null ? !groupChat.equals(that.groupChat) : that.groupChat != null) {
            return false;
        }
        if (groupUri != null ? !groupUri.equals(that.groupUri) : that.groupUri != null) {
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
        int result = groupChat != null ? groupChat.hashCode() : 0;
        result = 31 * result + (groupUri != null ? groupUri.hashCode() : 0);
        result = 31 * result + (mergeBefore ? 1 : 0);
        result = 31 * result + (mergeAfter ? 1 : 0);
        result = 31 * result + (colors != null ? colors.hashCode() : 0);
        result = 31 * result + (scaleFactor != null ? scaleFactor.hashCode() : 0);
        result = 31 * result + (shouldShowDateSeparator ? 1 : 0);
        return result;
    }
}
