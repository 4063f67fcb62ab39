/*
 * Setters for title, label, content, a boolean flag and an avatar given as a resource id or an
 * async drawable.
 */
package com.norvanor.ui.base;

import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;

public interface ProfileView {
    String getAvatarText(int textResId);

    void setAvatar(int resourceId);

    void setAvatar(Value<DrawableHolder> value);

    void setContent(String content);

    void setLabel(String label);

    void setSplat(boolean visible);

    void setTitle(String title);
}
