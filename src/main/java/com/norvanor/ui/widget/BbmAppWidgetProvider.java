package com.norvanor.ui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The chat-list home-screen widget. When the launcher asks for an update, it asks the widget
 * monitor (through its update broadcast) to rebuild every placed chat-list widget.
 */
public class BbmAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        context.sendBroadcast(new Intent("com.norvanor.action.UPDATE_WIDGET").setPackage(context.getPackageName()));
    }
}
