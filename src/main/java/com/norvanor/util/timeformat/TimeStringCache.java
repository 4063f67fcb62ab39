package com.norvanor.util.timeformat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import com.norvanor.log.Logger;
import com.norvanor.util.ObservableValue;

import java.util.HashMap;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps time strings cached, and updates them at regular intervals.
 * The update intervals vary depending on the time/date difference, in
 * order to save on power consumption.
 * <p/>
 * This class is meant to be a singleton, and accessed solely from the
 * main UI thread.
 */
public final class TimeStringCache
{

    /**
     * Created on first call. The check has no locking and relies on main-thread-only access.
     */
    private static TimeStringCache instance = null;

    public static TimeStringCache getInstance()
    {
        if (instance == null)
        {
            instance = new TimeStringCache();
        }
        return instance;
    }

    /**
     * Keeps track of the expiry times of all cache entries.
     * Entries are sorted in ascending order by expiry time.
     */
    final PriorityQueue<CacheEntry> entries = new PriorityQueue<CacheEntry>();
    /**
     * Using a HashMap because we expect to access individual elements frequently, as opposed to iterating over the entire list
     */
    final HashMap<CacheKey, CacheEntry> cacheMap = new HashMap<CacheKey, CacheEntry>();

    /**
     * Timer tasks run on the timer's own thread, so queue work is posted back to the main looper.
     */
    private final Timer timer = new Timer();
    Handler handler;
    private TimerTask pendingTask;

    private TimeStringCache() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Retrieves a cached time string representation if in cache, or adds it to the cache
     * and returns it.
     *
     * @param context
     * @param timeMillis the time to format, in seconds
     * @param formatter
     * @return String containing formatted time given timeMillis
     */
    public final String getFormattedTime(final Context context, final long timeMillis,
                                         final RelativeTimeFormat formatter)
    {
        // Does it exist in the cache... if not, create a new one.
        CacheKey key = new CacheKey(timeMillis, formatter);
        CacheEntry entry = cacheMap.get(key);
        if (entry == null)
        {
            entry = new CacheEntry(context, timeMillis, formatter, this);
            key = new CacheKey(entry);
            cacheMap.put(key, entry);
        }
        else
        {
            // Make sure we return the correct text in case the formatter has changed
            final String newText = formatter.format(context, timeMillis * DateUtils.SECOND_IN_MILLIS, System.currentTimeMillis()).text;
            if (!entry.getText().equals(newText))
            {
                entry.formatter = formatter;
                entries.remove(entry);
                entry.refresh(context);
            }
        }
        return entry.getText();
    }

    /**
     * Schedules the timer for the next CacheEntry to expire
     */
    final void scheduleNextExpiry()
    {
        CacheEntry entry = entries.peek();
        if (entry != null)
        {
            final long now = System.currentTimeMillis();
            // Entries that are already overdue run immediately.
            final long delay = Math.max(0, entry.expiryTime - now);

            if (pendingTask != null)
            {
                // Only one timer task is kept. Rescheduling cancels the previous one.
                pendingTask.cancel();
            }

            // Schedule the cache to run in "delay" millis
            pendingTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // For as many times as necessary, peek at entries and refresh them if they are expired (done in a handler with the main thread!)
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the main thread. It drops every due entry from both the
                            // queue and the map, then schedules the new head.
                            CacheEntry nextEntry = entries.peek();
                            final long currentTime = System.currentTimeMillis();
                            while ((nextEntry != null) && (nextEntry.expiryTime <= currentTime))
                            {
                                entries.remove();
                                cacheMap.remove(new CacheKey(nextEntry));
                                // Observers of the expired entry are told to ask again. Their next
                                // getFormattedTime call builds a fresh entry, because the key is
                                // gone from cacheMap.
                                nextEntry.expired.setValue(true);
                                nextEntry = entries.peek();
                            }
                            scheduleNextExpiry();
                        }
                    });
                }
            };

            timer.schedule(pendingTask, delay);
        }
    }

    /**
     * This class represents a single entry in the cache.
     */
    private static final class CacheEntry implements Comparable
    {
        private final ObservableValue<Boolean> expired = new ObservableValue<Boolean>(false);
        private String text;
        private long expiryTime;

        RelativeTimeFormat formatter;
        private final long timeMillis; // seconds since January 1, 1970
        private final TimeStringCache cache;

        String getText()
        {
            // Still returns the last text after logging.
            if (expired.get())
            {
                Logger.warn("getFormattedTime called on expired TimeObservable: %s", new Object[]{text});
            }
            return text;
        }

        @Override
        public int compareTo(final Object another)
        {
            final CacheEntry other = (CacheEntry) another;
            // Compares explicitly rather than subtracting, so long values cannot overflow an int
            // result.
            return expiryTime < other.expiryTime ? -1 : expiryTime > other.expiryTime ? 1 : 0;
        }

        /**
         * Constructs a new cache entry.
         * Recalculates the rendered time string.
         * If this entry will update as time passes, it will be
         * put into the expiry queue.
         *
         * @param timeMillis  The time represented by this entry
         * @param formatter
         * @param cache
         */
        public CacheEntry(final Context context, final long timeMillis, final RelativeTimeFormat formatter, final TimeStringCache cache)
        {
            this.timeMillis = timeMillis;
            this.formatter = formatter;
            this.cache = cache;
            refresh(context);
        }

        /**
         * Recalculates the rendered time string.
         * If this entry will update as time passes, it will be put into the expiry queue
         */
        public final void refresh(final Context context)
        {
            final long timeNow = System.currentTimeMillis();
            final TimeStringCache.CacheEntry cacheEntry = this;
            final RelativeTimeFormat.FormattedResult result = cacheEntry.formatter.format(context, timeMillis * DateUtils.SECOND_IN_MILLIS, timeNow);
            cacheEntry.text = result.text;
            // -1 marks text that never changes. Such entries are never queued and never expire.
            if (result.nextUpdateMillis != -1)
            {
                cacheEntry.expiryTime = timeNow + result.nextUpdateMillis;

                cache.entries.add(cacheEntry);
                cache.scheduleNextExpiry();
            }
        }
    }

    /**
     * Defines a unique key used in cacheMap
     */
    private static final class CacheKey
    {
        private final long timestamp;
        private final RelativeTimeFormat formatter;

        public CacheKey(final long timestamp, final RelativeTimeFormat formatter)
        {
            this.timestamp = timestamp;
            this.formatter = formatter;
        }

        public CacheKey(final CacheEntry entry)
        {
            this.timestamp = entry.timeMillis;
            this.formatter = entry.formatter;
        }

        @Override
        public boolean equals(final Object object)
        {
            // Keys are equal only for the same timestamp and the very same formatter object.
            return this == object ||
                    !(!(object instanceof CacheKey) || timestamp != ((CacheKey) object).timestamp)
                    && formatter == ((CacheKey) object).formatter;
        }

        @Override
        public int hashCode()
        {
            final int multiplier = 31;
            // Truncating the timestamp to int is consistent with equals, because equal keys share
            // timestamp and formatter object.
            return ((int) timestamp) * multiplier + formatter.hashCode();
        }
    }
}
