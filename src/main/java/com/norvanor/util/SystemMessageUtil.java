package com.norvanor.util;

import android.widget.ImageView;

import com.norvanor.R;
import com.norvanor.chat.SystemMessage;

/**
 * Text and icon of a service message as the system message list shows them.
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
     * Service messages carry no picture of their own, so the partner icon stands for the sender.
     */
    public static void loadIcon(SystemMessage message, ImageView icon) {
        icon.setImageResource(R.drawable.system_message_default_partner_icon);
    }
}
