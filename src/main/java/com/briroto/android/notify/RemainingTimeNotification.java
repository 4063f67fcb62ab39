package com.briroto.android.notify;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;

import com.briroto.android.core.BatteryMonitor;
import com.briroto.android.core.Briroto;
import com.briroto.android.core.NetworkMonitor;
import com.norvanor.R;
import com.briroto.android.core.Ticket;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.hal.BrirotoUtils;
import com.briroto.android.hal.NotificationUtils;
import com.briroto.android.lib.BrirotoFilter;
import com.briroto.android.lib.BrirotoLog;

import java.util.Iterator;

/**
 * Ongoing notification showing the longest time left among running glympses, plus ticket counts.
 * While shown it holds the service in the foreground, and it refreshes itself every minute through
 * a CountDownTimer.
 */
final class RemainingTimeNotification extends BaseNotification
{
    final BrirotoNotifier notifier;

    private CountDownTimer m_timer;
    private boolean m_firstUpdate = true;
    private boolean m_notificationShown = false;
    private String m_pendingTitle;

    /**
     * Needs m_platformUtils and m_service on the notifier, so it is only valid after init.
     */
    public RemainingTimeNotification(BrirotoNotifier notifier)
    {
        super(notifier);
        this.notifier = notifier;

        // A failure while setting up the builder is logged, not thrown, so the object is still
        // created.
        try
        {
            NotificationCompat.Builder flagBuilder = builder.setTicker(null)
                .setSmallIcon(notifier.m_platformUtils.getNotificationIcon(0))
                .setWhen(0L);
            flagBuilder.setOngoing(true);
            // Content intent
            Intent intent = BrirotoService.createMainIntent(notifier.m_service);
            PendingIntent pIntent = BrirotoNotifier
                .createPendingIntent(notifier.m_service, intent, 0);
            flagBuilder.setOnlyAlertOnce(true).setContentIntent(pIntent);
        }
        catch (Exception e)
        {
            BrirotoLog.logException(e, false);
        }
    }

    /*
     * Updates the notification with the time left on the glympses that
     * are still running, or removes it when none has time left.
     */
    final void refresh()
    {
        NotificationCompat.Builder tickerBuilder = builder.setWhen(0L);
        // The title computed by this refresh is passed only on the first update after a
        // reset; later updates pass null.
        final boolean firstUpdate = m_firstUpdate;
        if (m_firstUpdate)
        {
            m_firstUpdate = false;
            tickerBuilder.setTicker(null);
        }
        else
        {
            tickerBuilder.setTicker(null);
        }
        boolean success = false;

        if (notifier.m_session != null)
        {
            // Glympses are counted while the session runs, or while it is paused if the service is
            // active.
            if (!notifier.m_session.isPaused() || BrirotoService.isActive())
            {
                long currTime = notifier.m_session.getTime();

                long longestRemainingMs = 0;
                int brirotoCount = 0;
                int totalActiveLocationTickets = 0;
                int totalForeverTickets = 0;

                BrirotoFilter filter = (BrirotoFilter)notifier.m_session.getBrirotoCollection();
                // A null collection leaves brirotoCount at 0, which removes the notification.
                if (filter != null)
                {
                    for (Iterator iterator = BrirotoUtils.toList(notifier.m_session.getBrirotoCollection().getGlympses()).iterator(); iterator.hasNext();)
                    {
                        Briroto briroto = (Briroto) iterator.next();
                        // Iteration stops at the first completed or filtered-out briroto; glympses
                        // after it are not counted.
                        if (!briroto.isCompleted() && filter.accepts(briroto, currTime))
                        {
                            // Time left is clamped at 0. For example, expire 600000 and now 540000
                            // gives 60000 ms.
                            long remainingBrirotoTimeMs = briroto.getExpireTime() > currTime
                                ? (briroto.getExpireTime() - currTime) : 0;
                            // Only glympses with time left add to brirotoCount and the ticket
                            // totals.
                            if (remainingBrirotoTimeMs > 0)
                            {
                                brirotoCount++;
                                int brirotoLocationTickets = 0;
                                int brirotoForeverTickets = 0;
                                for (Iterator ticketIterator = BrirotoUtils.toList(briroto.getTickets()).iterator(); ticketIterator.hasNext();)
                                {
                                    Ticket ticket = (Ticket) ticketIterator.next();
                                    brirotoLocationTickets += ticket.getLocationCount();
                                    brirotoForeverTickets += ticket.getForeverCount();
                                }
                                totalForeverTickets += brirotoForeverTickets;
                                totalActiveLocationTickets += brirotoLocationTickets;
                            }

                            if (remainingBrirotoTimeMs > longestRemainingMs)
                            {
                                longestRemainingMs = remainingBrirotoTimeMs;
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                }

                // Update ongoing notification.
                if (brirotoCount > 0)
                {
                    success = true;

                    // Update icon - Add number of sharing segments
                    // The icon index follows the location ticket count, capped at 9: 0 tickets
                    // gives 0, 12 gives 9.
                    final int count = totalActiveLocationTickets;
                    builder.setSmallIcon(
                            count >= 9 ? notifier.m_platformUtils.getNotificationIcon(9)
                            : count >= 8 ? notifier.m_platformUtils.getNotificationIcon(8)
                            : count >= 7 ? notifier.m_platformUtils.getNotificationIcon(7)
                            : count >= 6 ? notifier.m_platformUtils.getNotificationIcon(6)
                            : count >= 5 ? notifier.m_platformUtils.getNotificationIcon(5)
                            : count >= 4 ? notifier.m_platformUtils.getNotificationIcon(4)
                            : count >= 3 ? notifier.m_platformUtils.getNotificationIcon(3)
                            : count >= 2 ? notifier.m_platformUtils.getNotificationIcon(2)
                            : count > 0 ? notifier.m_platformUtils.getNotificationIcon(1)
                            : notifier.m_platformUtils.getNotificationIcon(0));

                    // Update title
                    final String title = String.format(notifier.m_service.getString(R.string.remaining_title),
                                    BrirotoUtils.formatDuration(notifier.m_service, longestRemainingMs));

                    // Kept as the last computed title and shown as the ticker on the first update.
                    m_pendingTitle = title;
                    if (firstUpdate)
                    {
                        builder.setTicker(title);
                    }

                    // Setup timers to update this every minute
                    if (m_timer != null)
                    {
                        // Cancel the previous countdown so that only one timer drives refreshes.
                        m_timer.cancel();
                    }

                    // Runs one second past the longest time left and ticks every second. For
                    // example, 125000 ms left runs for 126 s.
                    m_timer = new CountDownTimer(longestRemainingMs + 1000, 1000)
                    {
                        public void onTick(long until)
                        {
                            // Refreshes when until is within the first second of a whole minute.
                            // For example, 180500 gives 500 and refreshes; 181500 gives 1500 and
                            // does not.
                            if ((until % 60000) < 1000)
                            {
                                refresh();
                            }
                        }

                        public void onFinish()
                        {
                            // Just in case, hide notification at end
                            refresh();
                        }
                    };
                    m_timer.start();

                    // Update details
                    final String contentDetails = String.format(notifier.m_service.getString(R.string.remaining_details),
                        totalActiveLocationTickets, totalForeverTickets);
                    setContent(title, contentDetails);

                    // Done
                    notifier.getNotificationManager().notify(notificationId, builder.build());
                }
            }
        }

        // If we failed, make sure we dismiss any outstanding notification.
        if (!success)
        {
            // Covers no session, a paused session with the service inactive, and no briroto with
            // time left. The reset lets the next success enter the foreground again and show its
            // title as the ticker.
            cancelTimer();
            notifier.getNotificationManager().cancel(notificationId);
            m_notificationShown = false;
            NotificationUtils.stopForeground(notifier.m_service);
            m_firstUpdate = true;
            builder.setTicker(null);
        }
        else
        {
            try
            {
                notifier.getNotificationManager().notify(notificationId, builder.build());
                // startForeground is called once per shown period; m_notificationShown is cleared
                // only on the failure path.
                if (!m_notificationShown)
                {
                    m_notificationShown = true;
                    NotificationUtils.startForeground(notifier.m_service, notificationId, builder.build());
                }

                // At most one warning per refresh, and a battery warning takes precedence.
                if (!isBatteryOk())
                {
                    // Show warning and do not call check network.
                    checkBattery();
                }
                else if (!isNetworkAvailable())
                {
                    // Battery is fine; warn about the missing network.
                    checkNetwork();
                }
            }
            catch (Exception e)
            {
                BrirotoLog.logException(e, false);
            }
        }
    }

    /**
     * m_timer stays set; refresh cancels it again before replacing it.
     */
    final void cancelTimer()
    {
        if (m_timer != null)
        {
            m_timer.cancel();
        }
    }
    
    private boolean isBatteryOk()
    {
        boolean ok = true;
        // Requires a live session. A missing battery monitor counts as OK.
        BatteryMonitor batteryMonitor = notifier.m_session.getBatteryMonitor();
        if (batteryMonitor != null && !batteryMonitor.isBatteryOk())
            ok = false;
        
        return ok;
    }

    /**
     * Shows a low battery warning while the notification is shown,
     * otherwise refreshes the notification.
     */
    public final void checkBattery()
    {
        if (!isBatteryOk() && m_notificationShown)
        {
            // Pop an error icon in the notification - show warning message
            builder.setSmallIcon(notifier.m_platformUtils.getNotificationIcon(13));
            setContent(null, notifier.m_service.getString(R.string.low_battey_warning));
            notifier.getNotificationManager().notify(notificationId, builder.build());
        }
        else
        {
            refresh();
        }
    }
    
    private boolean isNetworkAvailable()
    {
        boolean ok = false;
        // Requires a live session. A missing network monitor counts as offline.
        NetworkMonitor networkMonitor = notifier.m_session.getNetworkMonitor();
        if (networkMonitor != null)
        {
            ok = !networkMonitor.isOffline();
        }
        
        return ok;
    }

    /**
     * Shows a no-network warning while the notification is shown,
     * otherwise refreshes the notification.
     */
    public final void checkNetwork()
    {
        if (!isNetworkAvailable() && m_notificationShown)
        {
            // Pop an error icon in the notification - show warning message
            builder.setSmallIcon(notifier.m_platformUtils.getNotificationIcon(13));
            setContent(null, notifier.m_service.getString(R.string.no_network_connection));
            notifier.getNotificationManager().notify(notificationId, builder.build());
        }
        else
        {
            refresh();
        }
    }
}
