/*
 * Hands out one ChatListWidgetFactory per widget id and Context. It keeps them in a shared static
 * map whose values are held weakly, so a factory lives only while something else references it.
 * After a factory is collected, the next request creates a fresh one. onGetViewFactory and outside
 * callers both go through getOrCreateFactory, which locks the map so concurrent requests for the
 * same key get one instance.
 */
package com.norvanor.ui.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.norvanor.log.Logger;
import com.google.common.collect.MapMaker;

import java.util.Map;

/**
 * Service that hands out one cached view factory per app widget and context.
 */
public final class AppWidgetService extends RemoteViewsService {

    /**
     * Weak values mean an entry can vanish between calls once no strong reference to its factory
     * remains; getOrCreateFactory treats a missing entry and a collected one alike.
     */
    private static final Map<WidgetFactoryKey, ChatListWidgetFactory> factoryCache = new MapMaker()
            .weakValues().makeMap();

    @Override
    public RemoteViewsFactory onGetViewFactory(final Intent intent) {
        // A missing extra yields -1, which is still used as a valid key, so all id-less requests
        // share one factory.
        final int widgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, -1);

        // The application context is passed, not the service, so every request for the same widget
        // id builds an equal key.
        return getOrCreateFactory(getApplicationContext(), widgetId);
    }

    public static ChatListWidgetFactory getOrCreateFactory(final Context context,
                                                            final int widgetId) {
        // The lookup and the insert are one atomic step under the map's lock, so two threads
        // cannot each create a factory for the same key.
        synchronized (factoryCache) {
            final WidgetFactoryKey key = new WidgetFactoryKey(widgetId, context);
            ChatListWidgetFactory factory = factoryCache.get(key);

            if (factory == null) {
                Logger.debug("WIDGET: Created new ChatRemoteViewsFactory for widget " + widgetId);

                factory = new ChatListWidgetFactory(context, widgetId);
                factoryCache.put(key, factory);
            }
            return factory;
        }
    }

    private static final class WidgetFactoryKey {
        int widgetId;
        Context context;

        public WidgetFactoryKey(final int widgetId, final Context context) {
            this.widgetId = widgetId;
            this.context = context;
        }

        @Override
        public int hashCode() {
            // Combines the same two fields that equals compares, with a null context hashing as 0;
            // for a context hash h and widget id 5 the result is 31 * (31 + h) + 5.
            final int prime = 31;
            int result = 1;
            result =
                    prime * result + ((this.context == null) ? 0 : this.context.hashCode());
            result = prime * result + this.widgetId;
            return result;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final WidgetFactoryKey other = (WidgetFactoryKey) obj;
            if (null == this.context) {
                if (null != other.context) {
                    return false;
                }
            } else if (!this.context.equals(other.context)) {
                return false;
            }
            if (this.widgetId != other.widgetId) {
                return false;
            }

            return true;
        }


    }
}
