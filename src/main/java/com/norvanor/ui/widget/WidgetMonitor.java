package com.norvanor.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import com.norvanor.R;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.log.Logger;
import com.norvanor.setup.AppSplashActivity;

import java.util.List;

/**
 * Monitor for the home screen launcher widgets
 */
public final class WidgetMonitor {
    /**
     * Single shared instance, created by the first getInstance call; the static splat helpers do
     * nothing until it exists.
     */
    private static WidgetMonitor instance;
    /**
     * Context the widgets are updated with
     */
    public final Context context;
    /**
     * Main thread handler used to start the update task
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Task that refreshes the app widgets
     */
    public ObservableMonitor updateTask = null;
    private boolean splatVisible = true;
    /**
     * Factories of the bound app widgets
     */
    public List<ChatListWidgetFactory> boundWidgets;
    /**
     * Broadcast receiver that starts a widget update
     */
    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Only this action starts a refresh; any other broadcast reaching the receiver is
            // ignored.
            if (intent != null && intent.getAction().equals("com.norvanor.action.UPDATE_WIDGET")) {
                // Posting to the main looper makes start() run on the main thread whatever thread
                // delivered the broadcast. The null check is inside the runnable because
                // unregister may clear updateTask before it runs.
                WidgetMonitor.this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (WidgetMonitor.this.updateTask != null) {
                            WidgetMonitor.this.updateTask.start();
                        }
                    }
                });
            }
        }
    };

    private WidgetMonitor(final Context context) {
        super();
        this.context = context;
    }

    /**
     * The context from the first call is kept for the life of the instance; contexts passed on
     * later calls are ignored.
     */
    public static WidgetMonitor getInstance(final Context context) {
        if (instance == null) {
            instance = new WidgetMonitor(context);
        }
        return instance;
    }

    /**
     * Stops the widget update task.
     */
    public final void unregister() {
        Logger.debug("Widget Monitor - unregister widget monitor");
        if (this.updateTask != null) {
            this.updateTask.stop();
        }
        this.updateTask = null;
    }

    /**
     * Skips the widget refresh when the requested visibility already matches the last one applied.
     */
    public static void setSplatEnabled(boolean enabled) {
        if (instance != null && instance.splatVisible != enabled) {
            instance.applySplatVisibility(enabled);
        }
    }

    /**
     * Unlike setSplatEnabled, this always re-applies, even when the splat is already hidden.
     */
    public static void disableSplat() {
        if (instance != null) {
            instance.applySplatVisibility(false);
        }
    }

    /**
     * Records the flag, then sends each splat widget a fresh layout. The splat is shown or made
     * INVISIBLE (its space is kept), and a tap launches AppSplashActivity. With no widgets placed
     * the loop does nothing.
     */
    public final void applySplatVisibility(boolean visible) {
        splatVisible = visible;
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.context);
        // Find all instances of this app's widget on the home screen
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.context, SplatAppWidgetProvider.class));
        // Iterate through each instance and update it
        for (final int widgetId : appWidgetIds) {
            final Intent startupIntent = new Intent(this.context, AppSplashActivity.class);
            startupIntent.setAction(Intent.ACTION_MAIN);
            startupIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent,
            // refreshed from this intent.
            final PendingIntent startupPendingIntent = PendingIntent.getActivity(this.context, 0, startupIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            final RemoteViews views = new RemoteViews(this.context.getPackageName(), R.layout.view_splat_appwidget);
            views.setViewVisibility(R.id.simple_widget_splat, splatVisible ? View.VISIBLE : View.INVISIBLE);
            views.setOnClickPendingIntent(R.id.splat_widget_layout, startupPendingIntent);
            // Tell the AppWidgetManager to update this widget
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }
}
