/*
 * Decides whether the device's default browser can serve Custom Tabs, and manages the service
 * binding to it for an activity. The package returned by PackageResolver is both the target of
 * binding and the package that the default web handler must match. bindCustomTabs binds only while
 * no client is held. unbindCustomTabs releases the connection and clears connection, session and
 * client together, so the helper can bind again afterwards.
 */
package com.elvefen.android.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import java.util.List;

/**
 * Binds to the Custom Tabs service of the default browser.
 */
@KeepAnnotation
public class CustomTabsHelper implements CustomTabsListener {
  CustomTabsClient client;
  CustomTabsSession session;
  CustomTabsCallback callback;
  private CustomTabsServiceConnection connection;

  public CustomTabsHelper() {
  }

  /**
   * Returns true only when three things hold: the activity that resolves a plain http VIEW intent
   * by default also appears among the MATCH_DEFAULT_ONLY handlers, and it belongs to the package
   * PackageResolver names. A missing PackageManager, a null query result or no matching entry
   * gives false.
   */
  public static boolean supportsCustomTabs(Context context) {
    PackageManager packageManager = context.getPackageManager();
    boolean supportsCustomTabs = false;
    if (packageManager != null) {
      // Any http URL works here, because it only serves to find which activities handle web links.
      Intent activityIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));

      ResolveInfo defaultViewHandlerInfo = packageManager.resolveActivity(activityIntent, 0);
      List activities = packageManager.queryIntentActivities(activityIntent, PackageManager.MATCH_DEFAULT_ONLY);
      if (activities != null && defaultViewHandlerInfo != null) {
        for (int i = 0; i < activities.size(); i++) {
          ResolveInfo info = (ResolveInfo) activities.get(i);

          if (defaultViewHandlerInfo.activityInfo.name.equals(info.activityInfo.name)) {
            // The default handler is listed; check that it is the Custom Tabs package.
            return defaultViewHandlerInfo.activityInfo.packageName.equals(
                PackageResolver.resolvePackage(context));
          }
        }
      }
    }
    return supportsCustomTabs;
  }

  /**
   * Does nothing when no connection is held; otherwise it unbinds and drops the session and client
   * so a later bindCustomTabs call can bind again.
   */
  public final void unbindCustomTabs(Activity activity) {
    if (connection != null) {
      activity.unbindService(connection);
      connection = null;
      session = null;
      client = null;
    }
  }

  public final void bindCustomTabs(Activity activity) {
    // Binding is attempted only while client is null.
    if (client == null) {
      String chromePackage = PackageResolver.resolvePackage(activity);

      // If no package resolves, nothing is bound and the connection field is left unchanged.
      if (chromePackage != null) {
        connection = new CustomTabsConnection(this);
        CustomTabsClient.bindCustomTabsService(activity, chromePackage, connection);
      }
    }
  }

  public interface CustomTabsCallback {
  }
}
