/*
 * Reports a visit and then flushes queued events. call builds a VisitBody from package, display
 * and build information. It then waits for the database to record the visit and supply the ids,
 * and hands the visit POST to TrackingUploader.upload. Last, it runs an EventUploader on the event
 * executor and waits for it, so it must not itself run on eventExecutor.
 */
package com.jalsafen.plentycore.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.jalsafen.plentycore.EventDatabase;
import com.jalsafen.plentycore.EventUploader;
import com.jalsafen.plentycore.api.PlentyApi;
import com.jalsafen.plentycore.executor.PlentyExecutors;
import com.jalsafen.plentycore.model.PlentyResponse;

import okhttp3.ResponseBody;

import java.util.concurrent.Callable;

import retrofit2.Response;

final class VisitSender implements Callable {

      final EventDatabase database;
      final Context context;
      final String appName;
      final Long userId;
      final PlentyApi api;

      VisitSender(Context context, EventDatabase database, PlentyApi api) {
            this.context = context;
            this.appName = null;
            this.userId = null;
            this.database = database;
            this.api = api;
      }

      @Override
      public final Object call() throws Exception {
            return sendVisit();
      }

      private Void sendVisit() throws Exception {
            final PlentyApi.VisitBody
                        visitBody = new PlentyApi.VisitBody();

            String version;
            try {
                  PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                  // For example, versionName 1.2 with versionCode 12 gives "1.2 (12)", and a
                  // missing package falls back to "unknown".
                  version = String.format("%s (%s)", pInfo.versionName, pInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                  e.printStackTrace();
                  version = "unknown";
            }

            Point point = new Point();
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // getSize fills the point with the display's width and height in pixels.
            display.getSize(point);

            // With no appName given, the app's label from the manifest is used, lowercased.
            if (appName == null) {
                  visitBody.appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString().toLowerCase();
            } else {
                  visitBody.appName = appName;
            }

            visitBody.appVersion = version;
            visitBody.screenWidth = point.x;
            visitBody.screenHeight = point.y;

            // Only positive ids are sent; a null, zero or negative value leaves userId null in the
            // body.
            if (userId != null && userId > 0) {
                  visitBody.userId = userId;
            }

            // For example, codename REL on SDK 23 gives "REL (SDK 23)".
            visitBody.osVersion = String.format("%s (%s)", Build.VERSION.CODENAME, "SDK " + Build.VERSION.SDK_INT);

            // Blocks until the database has recorded the visit, because the request headers need
            // the visitor and visit ids it returns.
            final PlentyResponse response = database.recordVisitAsync().get();

            TrackingUploader.upload(new TrackingUploader.UploadTask<ResponseBody>() {
                  @Override
                  public final Response<ResponseBody> execute() throws Exception {
                        return api.visit(response.visitorId, response.visitId, visitBody).execute();
                  }
            });

            // Waiting here makes call finish only after the EventUploader task completes. An
            // exception from that task surfaces as an ExecutionException.
            return PlentyExecutors.eventExecutor.<Void>submit(new EventUploader(database)).get();
      }
}
