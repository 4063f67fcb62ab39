/*
 * Declares a notification listener type that adds no members to EventListener.
 */
package com.briroto.android.notify;

import com.briroto.android.events.EventListener;

public interface NotificationListener extends EventListener {
}
