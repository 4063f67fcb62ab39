/*
 * Connects the notification classes to a session. init registers this object with the session,
 * with each briroto already in the collection, and with the network and battery monitors. onEvent
 * then creates, refreshes, replaces or dismisses notifications by matching the event type and bits
 * of what. The notification classes read the package fields m_service, m_session, m_platformUtils
 * and the id counter directly, so init must run before any notification is built. destroy removes
 * the same listeners, dismisses what is held and clears the service.
 */
package com.briroto.android.notify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.briroto.android.core.BatteryMonitor;
import com.briroto.android.core.Briroto;
import com.briroto.android.core.BrirotoCollection;
import com.briroto.android.core.BrirotoListener;
import com.briroto.android.core.BrirotoSession;
import com.briroto.android.core.InvitationEvent;
import com.briroto.android.core.LocationSettings;
import com.briroto.android.core.NetworkMonitor;
import com.briroto.android.hal.BrirotoPlatformUtils;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.lib.BrirotoApp;
import com.briroto.android.lib.BrirotoLog;

/**
 * Listens to session, briroto, network, battery and invitation events, and keeps at most one
 * notification of each kind: remaining time, received briroto, group invitation and request.
 */
public final class BrirotoNotifier implements BrirotoListener, NotificationController
{
    /**
     *  Id for the next notification
     */
    int m_newNotificationId = (int)(System.currentTimeMillis() / 1000) & 0x3fffffff;
    /**
     * Cached by getNotificationManager; it stays set after destroy clears the service.
     */
    private NotificationManager m_notifyMgr = null;

    /**
     * Used by the notification classes to build intents, read strings and post; null before init
     * and after destroy.
     */
    Service m_service;

    /**
     *  Reference to the briroto session
     */
    BrirotoSession m_session;

    /**
     * Set by invitation events with the 0x80 bit; cleared by cancelReceivedNotification or
     * removeNotification.
     */
    private BrirotoReceivedNotification m_invitationNotification;
    /**
     * Created by updateGroupNotification with a positive id; cleared by it with zero or less, or
     * by removeNotification.
     */
    private GroupInvitationNotification m_groupNotification;
    /**
     * Set by invitation events with the 0x40 bit; a new one dismisses the previous one first.
     */
    private RequestNotification m_replyNotification;
    /**
     * Created on first need and kept even after refresh cancels its notification, until
     * removeNotification drops it.
     */
    RemainingTimeNotification m_progressNotification = null;


    /**
     * Looks the manager up once from the service and reuses it; the first call needs m_service set
     * by init.
     */
    public NotificationManager getNotificationManager()
    {
        if (m_notifyMgr == null)
            m_notifyMgr = (NotificationManager)m_service.getSystemService(Context.NOTIFICATION_SERVICE);

        return m_notifyMgr;
    }


    /**
     *  Init Notifications
     *
     *  @param  service                   Service for notifications
     *  @param  session                   Briroto API Session
     */
    @Override
    public void init(Service service, BrirotoSession session)
    {
        m_service = service;
        m_session = session;
        // The session must be a BrirotoApp or this cast throws ClassCastException. This is set
        // before any listener is added, because the remaining-time notification reads icons from
        // it.
        m_platformUtils = ((BrirotoApp)m_session).getHal().getPlatformUtils();

        // The loop below covers only brirotos already in the collection; ones added later get this
        // listener in onEvent.
        m_session.addListener(this);

        BrirotoCollection activeList = m_session.getBrirotoCollection();
        // A null collection or monitor is skipped, so init still completes on a partial session.
        if (activeList != null)
        {
            for (Briroto briroto : activeList.getGlympses())
            {
                briroto.addListener(this);
            }
        }

        NetworkMonitor networkMonitor = m_session.getNetworkMonitor();
        if (networkMonitor != null)
        {
            networkMonitor.addListener(this);
        }

        BatteryMonitor batteryMonitor = m_session.getBatteryMonitor();
        if (batteryMonitor != null)
        {
            batteryMonitor.addListener(this);
        }
    }


    /**
     *  Deinit Notifications
     */
    @Override
    public void destroy()
    {
        // Cancelling the countdown first stops its ticks from calling refresh while listeners are
        // being removed.
        if (m_progressNotification != null)
        {
            m_progressNotification.cancelTimer();
        }

        // Skipped when init never ran or destroy already ran, since the session is nulled at the
        // end of this block.
        if (m_session != null)
        {
            BrirotoCollection activeList = m_session.getBrirotoCollection();
            if (activeList != null)
            {
                for (Briroto briroto : activeList.getGlympses())
                {
                    briroto.removeListener(this);
                }
            }

            NetworkMonitor networkMonitor = m_session.getNetworkMonitor();
            if (networkMonitor != null)
            {
                networkMonitor.removeListener(this);
            }

            BatteryMonitor batteryMonitor = m_session.getBatteryMonitor();
            if (batteryMonitor != null)
            {
                batteryMonitor.removeListener(this);
            }

            m_session.removeListener(this);
            m_session = null;
        }

        // Passing 0 selects the dismiss-all path in each helper; these run before m_service is
        // cleared because dismissing goes through getNotificationManager, which may still need the
        // service.
        cancelReceivedNotification(0);
        updateGroupNotification(0);
        cancelRequestNotification(0);
        // The remaining-time notification has no dismiss-all helper, so it is removed by matching
        // its own id.
        if (m_progressNotification != null)
            removeNotification(m_progressNotification.notificationId);

        m_service = null;
    }


    /**
     * Returns a service PendingIntent that replaces any matching one. Above JELLY_BEAN_MR2 the
     * first result is cancelled and requested again with the same code, so the caller gets a newly
     * created intent. Each notification kind passes its own request code (0, 1 or 3) so their
     * intents stay distinct.
     */
    public static PendingIntent createPendingIntent(Context context, Intent intent, int requestCode) {
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            pendingIntent.cancel();
            pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pendingIntent;
    }

    /**
     * Dispatches on type, then tests bits of what; within each else-if chain only the first
     * matching bit acts. Invitation events run two separate chains.
     */
    @Override
    public void onEvent(BrirotoSession object, int type, int what, Object extra)
    {
        // Briroto events
        if (1 == type)
        {
            if ((0x200000 & what) != 0) {
                final Briroto briroto = (Briroto)extra;
                LocationSettings settings = null;
                if (m_session != null)
                {
                    settings = m_session.getLocationSettings();
                }
                // The task is built, with the wall-clock time of the event, only when the session
                // has location settings in mode 1 and the service is enabled; otherwise the event
                // is ignored here.
                if (settings != null && BrirotoService.isEnabled() && 1 == settings.getMode())
                {
                    final long currentTime = System.currentTimeMillis();
                    new BrirotoEventTask(this, briroto, currentTime);
                }
            }
            else if ((0x20000 & what) != 0)
            {
                Briroto briroto = (Briroto)extra;
                // Listening to the added briroto lets its own later events reach this method.
                briroto.addListener(this);
                // object is the session passed in. A refresh happens only when the collection is
                // enabled and the briroto is active.
                if (object.getBrirotoCollection().isEnabled() && briroto.isActive())
                {
                    updateRemainingNotification();
                }
            }
            else if ((0x40000 & what) != 0)
            {
                // Stop listening to the removed briroto before recounting what remains.
                Briroto briroto = (Briroto)extra;
                briroto.removeListener(this);
                updateRemainingNotification();
            }
            else if ((0x80 & what) != 0)
            {
                updateRemainingNotification();
            }
            else if ((0x4000000 & what) != 0)
            {
                updateRemainingNotification();
            }
        }
        else if (4 == type)
        {
            if ((1 & what) != 0)
            {
                updateRemainingNotification();
            }
            else if ((0x10 & what) != 0)
            {
                updateRemainingNotification();
            }
            else if ((2 & what) != 0)
            {
                updateRemainingNotification();
            }
            else if ((0x4000 & what) != 0)
            {
                updateRemainingNotification();
            }
        }
        // Network events
        else if (5 == type)
        {
            // Either of the two low bits triggers the check; nothing happens until a
            // remaining-time notification exists.
            if ((3 & what) != 0 && m_progressNotification != null)
            {
                m_progressNotification.checkNetwork();
            }
        }
        // Battery events
        else if (6 == type)
        {
            if (m_progressNotification != null)
            {
                m_progressNotification.checkBattery();
            }
        }
        // Invitation events
        else if (131074 == type)
        {
            if ((0x40 & what) != 0)
            {
                InvitationEvent invitationEvent = ((InvitationEvent) extra);

                // The earlier request notification is dismissed before the field is overwritten,
                // so the replaced one is not left showing.
                if (m_replyNotification != null)
                    m_replyNotification.dismiss();

                m_replyNotification = new RequestNotification(this, invitationEvent);
            }
            else if ((0x80 & what) != 0)
            {
                InvitationEvent invitationEvent = ((InvitationEvent) extra);

                if (m_invitationNotification != null)
                    m_invitationNotification.dismiss();

                m_invitationNotification = new BrirotoReceivedNotification(this, invitationEvent);

            }

            // This chain is independent of the one above, so one event can run a branch in each;
            // here extra is read as a Long id.
            if ((1 & what) != 0)
            {
                Long id = ((Long) extra);
                // Cancel the notification
                cancelReceivedNotification(id.intValue());
            }
            else if ((2 & what) != 0)
            {
                Long id = ((Long) extra);
                updateGroupNotification(id.intValue());
            }
            else if ((4 & what) != 0)
            {
                Long id = ((Long) extra);
                // Cancel the notification
                cancelRequestNotification(id.intValue());
            }
            else if ((0x20 & what) != 0)
            {
                Long id = ((Long) extra);

                removeNotification(id.intValue());
            }
        }
    }

    /**
     * Creates the remaining-time notification on first need, then refreshes it; refresh decides
     * whether it is shown or cancelled.
     */
    private void updateRemainingNotification()
    {
        if (m_progressNotification == null)
        {
            m_progressNotification = new RemainingTimeNotification(this);
        }

        m_progressNotification.refresh();
    }

    private void cancelReceivedNotification(int id)
    {
        // Zero or a negative id means dismiss all; a positive id, such as 5, leaves the held
        // notification in place.
        final boolean dismissAll = id > 0 ? false : true;

        // Dismiss all
        if (dismissAll && m_invitationNotification != null)
        {
            m_invitationNotification.dismiss();
            m_invitationNotification = null;
        }
    }

    private void updateGroupNotification(int id)
    {
        final boolean dismissAll = id > 0 ? false : true;

        // A positive id only ensures that one group notification exists; the id is not stored, so
        // ids 3 and 7 share the same notification.
        if (!dismissAll && m_groupNotification == null)
        {
            m_groupNotification = new GroupInvitationNotification(this);
        }
        else if (dismissAll && m_groupNotification != null)
        {
            m_groupNotification.dismiss();
            m_groupNotification = null;
        }
    }

    /**
     * Follows the same rule as cancelReceivedNotification: only an id of zero or less dismisses
     * the held notification.
     */
    private void cancelRequestNotification(int id)
    {
        final boolean dismissAll = id > 0 ? false : true;

        // Dismiss all
        if (dismissAll && m_replyNotification != null)
        {
            m_replyNotification.dismiss();
            m_replyNotification = null;
        }
    }

    /**
     * Set in init and read by RemainingTimeNotification to choose its icons.
     */
    BrirotoPlatformUtils m_platformUtils;

    private void removeNotification(int id)
    {
        BrirotoLog.log(1, "Removing Notification");
        // Checks the held notifications in a fixed order and dismisses only the first whose id
        // matches; an id that matches none changes nothing.
        if (m_progressNotification != null && id == m_progressNotification.notificationId)
        {
            m_progressNotification.dismiss();
            m_progressNotification = null;
        }
        else if (m_groupNotification != null && id == m_groupNotification.notificationId)
        {
            m_groupNotification.dismiss();
            m_groupNotification = null;
        }
        else if (m_invitationNotification != null && id == m_invitationNotification.notificationId)
        {
            m_invitationNotification.dismiss();
            m_invitationNotification = null;
        }
        else if (m_replyNotification != null && id == m_replyNotification.notificationId)
        {
            m_replyNotification.dismiss();
            m_replyNotification = null;
        }
    }
}
