package com.norvanor.ui.base;

import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;

/**
 * The avatar is set either from an int or from a pending Value.
 */
public interface ProfileView {
    String getAvatarText(int i);

    void setAvatar(int i);

    void setAvatar(Value<DrawableHolder> value);

    void setContent(String str);

    void setLabel(String str);

    void setSplat(boolean z);

    void setTitle(String str);
}
