package com.norvanor.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The small launcher widget with the unread splat. A widget just placed gets its layout with the
 * splat hidden; the notification manager shows the splat when something new arrives.
 */
public class SplatAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        WidgetMonitor.getInstance(context.getApplicationContext()).applySplatVisibility(false);
    }
}
