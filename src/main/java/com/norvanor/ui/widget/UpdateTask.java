/*
 * Rebuilds the layout of every placed chat-list home screen widget and pushes it through
 * AppWidgetManager, running as the evaluate step of an ObservableMonitor. For each widget id it
 * builds a RemoteViews, sets the footer from the settings auth state, and chooses between a
 * sign-in prompt and a chats list bound to AppWidgetService based on isSetupComplete(), then calls
 * updateAppWidget. It also collects each widget's ChatListWidgetFactory and, after the loop,
 * stores the list in the owning WidgetMonitor's boundWidgets field, replacing the previous list.
 */
package com.norvanor.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ServiceLayer;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.setup.AppSplashActivity;

import java.util.ArrayList;
import java.util.List;

public final class UpdateTask extends ObservableMonitor {
    /**
     * Owner whose context builds every intent and RemoteViews here, and whose boundWidgets field
     * this task overwrites.
     */
    final WidgetMonitor monitor;

    public UpdateTask(final WidgetMonitor monitor) {
        super();
        this.monitor = monitor;
    }

    @Override
    protected final void evaluate() throws ObservableException {
        // Find all instances of this app's widget on the home screen
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this.monitor.context);
        // Only ids of BbmAppWidgetProvider are returned; SplatAppWidgetProvider widgets are
        // refreshed separately by WidgetMonitor.applySplatVisibility.
        final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this.monitor.context, BbmAppWidgetProvider.class));
        if (appWidgetIds != null) {
            Logger.info("WidgetMonitor.updateAppWidgets: AppWidgetManager.getAppWidgetIds() returned " + appWidgetIds.length + " IDs");
            // More than five instances is only logged as a warning; every id is still updated.
            if (appWidgetIds.length > 5) {
                Log.w("com.example.chat.ui", "WidgetMonitor.updateAppWidgets: AppWidgetManager.getAppWidgetIds() returned " + appWidgetIds.length + " IDs!");
            }
        }
        // Built fresh on each evaluate, so boundWidgets ends up with one factory per widget id, in
        // the order the ids were returned.
        final List<ChatListWidgetFactory> widgetFactories = new ArrayList<ChatListWidgetFactory>();
        // Read once before the loop, so every widget in one pass gets the same footer state.
        final ServiceLayer.AuthState settingsState = Alaskaki.getInstance().getSettingsState();
        // Iterate through each instance and update it
        for (final int appWidgetId : appWidgetIds) {
            final Intent intent = new Intent(this.monitor.context, AppSplashActivity.class);
            // Request code 0 is used for every widget, and these intents are equal under
            // Intent.filterEquals, so all widgets share one PendingIntent rather than getting one
            // each.
            final PendingIntent pendingIntent = PendingIntent.getActivity(this.monitor.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            final Intent profileIntent = new Intent(this.monitor.context, MainActivity.class);
            profileIntent.setAction("com.norvanor.ui.activities.action.VIEW_PROFILE");
            // The VIEW_PROFILE action makes this intent differ from the splash intent, so it gets
            // its own PendingIntent despite the same request code.
            final PendingIntent profilePendingIntent = PendingIntent.getActivity(this.monitor.context, 0, profileIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Logger.debug("WIDGET: updateAppWidget " + appWidgetId);
            final RemoteViews views = new RemoteViews(this.monitor.context.getPackageName(), R.layout.view_appwidget);
            // Keep the chats list factory of this widget
            widgetFactories.add(AppWidgetService.getOrCreateFactory(this.monitor.context.getApplicationContext(), appWidgetId));
            // Only AUTHORIZED shows the footer with its profile link; any other state hides the
            // divider and footer with GONE so they take no space.
            if (settingsState == ServiceLayer.AuthState.AUTHORIZED) {
                views.setViewVisibility(R.id.widget_footer_divider, View.VISIBLE);
                views.setViewVisibility(R.id.widget_footer, View.VISIBLE);
                views.setOnClickPendingIntent(R.id.widget_footer, profilePendingIntent);
            } else {
                views.setViewVisibility(R.id.widget_footer_divider, View.GONE);
                views.setViewVisibility(R.id.widget_footer, View.GONE);
            }
            // When isSetupComplete() returns true, the chats list is hidden, please_sign_in is
            // shown with a tap opening AppSplashActivity, and no remote adapter is attached.
            if (Alaskaki.getInstance().isSetupComplete()) {
                views.setViewVisibility(R.id.widget_header, View.VISIBLE);
                views.setViewVisibility(R.id.widget_self_header, View.GONE);
                views.setViewVisibility(R.id.chatslist, View.GONE);
                views.setViewVisibility(R.id.please_sign_in, View.VISIBLE);
                views.setViewVisibility(R.id.chats_empty_layout, View.GONE);
                views.setOnClickPendingIntent(R.id.please_sign_in, pendingIntent);
                // Tell the AppWidgetManager to update this widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            } else {
                // INVISIBLE keeps the header's space in the layout while the self header is shown
                // in its place.
                views.setViewVisibility(R.id.widget_header, View.INVISIBLE);
                views.setViewVisibility(R.id.widget_self_header, View.VISIBLE);
                views.setViewVisibility(R.id.chatslist, View.VISIBLE);
                views.setViewVisibility(R.id.please_sign_in, View.GONE);
                views.setOnClickPendingIntent(R.id.widget_self_header, pendingIntent);
                final Intent conversationIntent = new Intent(this.monitor.context, MainActivity.class);
                conversationIntent.setAction("com.norvanor.ui.activities.action.CREATE_CONVERSATION");
                views.setOnClickPendingIntent(R.id.startconversation, PendingIntent.getActivity(this.monitor.context, 0, conversationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                final Intent svcIntent = new Intent(this.monitor.context, AppWidgetService.class);
                svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Storing the intent's own URI as its data makes each widget's service intent
                // distinct, because extras alone are ignored by filterEquals; without it the
                // system would reuse one adapter binding for all widget ids.
                svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));
                // Shown by the system in place of the list whenever the adapter reports no items.
                views.setEmptyView(R.id.chatslist, R.id.chats_empty_layout);
                views.setRemoteAdapter(R.id.chatslist, svcIntent);
                final Intent clickTemplate = new Intent(this.monitor.context, TapOnWidgetActivity.class);
                // List rows launch only through this template; any fill-in intent a row sets is
                // merged into it by the system.
                views.setPendingIntentTemplate(R.id.chatslist, PendingIntent.getActivity(this.monitor.context, 0, clickTemplate, PendingIntent.FLAG_UPDATE_CURRENT));
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
        // Assigned only after every widget is processed, so an exception thrown inside the loop
        // leaves the previous list in place.
        this.monitor.boundWidgets = widgetFactories;
    }
}
