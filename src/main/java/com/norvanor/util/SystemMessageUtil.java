package com.norvanor.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.Value;
import com.norvanor.chat.DrawableHolder;
import com.norvanor.chat.SystemMessage;
import com.norvanor.chat.UserProfile;

/**
 * Text, sender and icon of a service message as the system message list shows them.
 */
public final class SystemMessageUtil {
    private SystemMessageUtil() {
    }

    /**
     * The message's own text; with formatted true, its HTML markup is rendered.
     */
    public static CharSequence getDisplayText(SystemMessage message, boolean formatted) {
        return formatted ? StringUtils.fromHtml(message.message) : message.message;
    }

    /**
     * True when a user, not the service itself, sent the message.
     */
    public static boolean hasSender(SystemMessage message) {
        return !TextUtils.isEmpty(message.senderUri);
    }

    public static String getSenderUri(SystemMessage message) {
        return message.senderUri;
    }

    /**
     * A message from a user shows that user's picture; one from the service, or from a user
     * whose picture is not known yet, shows the partner icon.
     */
    public static void loadIcon(SystemMessage message, ImageView icon) {
        if (hasSender(message)) {
            UserProfile sender = Alaskaki.getDataModel().getUser(message.senderUri);
            Value<DrawableHolder> avatar = Alaskaki.getDataModel().getAvatar(sender.uri, sender.avatarHash);
            if (avatar != null && avatar.get() != null && avatar.get().drawable != null) {
                icon.setImageDrawable(avatar.get().drawable);
                return;
            }
        }
        icon.setImageResource(R.drawable.system_message_default_partner_icon);
    }
}
