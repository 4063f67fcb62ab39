/*
 * Abstract contract for filling a MultiAvatarView and an InlineImageTextView, receiving a Context,
 * and supplying a title string.
 */
package com.norvanor.ui;

import android.content.Context;

public abstract class ContentBinder {
    public abstract void applyToAvatar(MultiAvatarView multiAvatarView);

    public abstract void applyToText(InlineImageTextView inlineImageTextView);

    public abstract void applyContext(Context context);

    public abstract String getTitle();
}
