package com.briroto.android.notify;

import android.app.Service;

import com.briroto.android.core.BrirotoSession;

/**
 * Lifecycle for a notification owner: call init once with a live service and session, then
 * destroy.
 */
public interface NotificationController {

    /**
     *  Init Notifications
     *
     *  @param  service                   Service for notifications
     *  @param  session                   Briroto API Session
     */
    public void init(Service service, BrirotoSession session);

    /**
     *  Deinit Notifications
     */
    public void destroy();
}
