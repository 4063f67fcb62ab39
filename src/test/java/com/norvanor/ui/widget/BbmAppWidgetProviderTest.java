/*
 * Checks that the widget provider, given a launcher's update broadcast for widget 7, sends exactly
 * one broadcast with the action the widget monitor listens for. The config sets a plain
 * Application, so the app's own application class is not the one run.
 */
package com.norvanor.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BbmAppWidgetProviderTest {
    @Test
    public void launcherUpdateAsksTheWidgetMonitorToRebuildTheChatList() {
        Application app = RuntimeEnvironment.getApplication();
        // The anonymous receiver records each action it gets.
        final List<String> received = new ArrayList<>();
        // The widget monitor listens for this action (BbmService registers its receiver).
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("com.norvanor.action.UPDATE_WIDGET"));

        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{7});
        // The provider's onReceive is called directly, with the application as its context.
        new BbmAppWidgetProvider().onReceive(app, update);
        // Registered receivers are delivered on the main looper, so it is idled before counting.
        ShadowLooper.idleMainLooper();

        // A count of one rules out both a missing and a repeated broadcast for this single widget
        // id.
        assertEquals(1, received.size());
    }
}
