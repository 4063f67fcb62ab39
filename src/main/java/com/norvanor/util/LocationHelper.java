/*
 * Location helpers. One checks whether the GPS or network provider is on, and one shows a dialog
 * whose positive button opens the system location settings. The abstract listener asks each
 * enabled provider for one update and starts a Handler timer. A shared responded flag lets only
 * the first of a fix or the timeout reach the subclass, and the timer always unregisters the
 * listener at the end.
 */
package com.norvanor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.ui.dialogs.InfoDialog;

public class LocationHelper {

    /**
     * Returns true if at least one of the two providers is on. A SecurityException is logged and
     * reported as false.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                return false;
            }
            return true;
        } catch (SecurityException e) {
            Logger.error(e, "Can't check if Location Provider is enabled");
            return false;
        }
    }

    /**
     * The negative button only dismisses the dialog. The positive button dismisses it, opens the
     * location settings screen, and then runs canceler if one was given.
     */
    public static void showEnableLocationDialog(final FragmentActivity activity, final View.OnClickListener canceler) {
        InfoDialog dialog = InfoDialog.newInstance(true);
        InfoDialog configuredDialog = dialog.setTitle(R.string.location_service_dialog_title)
                .setFirstInfo(R.string.location_service_dialog_info)
                .setNegativeText(R.string.location_service_dialog_left_button)
                .setPositiveText(R.string.location_service_dialog_right_button);

        configuredDialog.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                Logger.warn("showEnableLocationDialog left button clicked", LocationHelper.class);
                dialog.dismiss();
            }
        };
        configuredDialog.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                Logger.warn("showEnableLocationDialog right button clicked", LocationHelper.class);
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                activity.startActivity(intent);
                if (canceler != null) {
                    // The canceler is called with a null View, so implementations must not use
                    // their argument.
                    canceler.onClick(null);
                }
            }
        };
        dialog.showDialog(activity);
    }

    public static abstract class SingleLocationListener implements LocationListener {
        /**
         * Both onLocationChanged and the timeout runnable read this flag. Both run on the calling
         * thread's looper.
         */
        private boolean responded = false;
        private Handler timeoutHandler;

        /**
         * Must be called on a thread with a Looper, because new Handler() and requestSingleUpdate
         * with a null looper both bind to it. If neither provider is enabled, only the timeout can
         * fire. On a SecurityException the method returns before the timer is armed, so neither
         * callback runs.
         */
        public final void requestLocation(final Context context, int timeoutMsec) {
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            try {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
                }
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
                }
            } catch (SecurityException e) {
                Logger.error(e, "Can't request Single Update from Location Manager");
                return;
            }

            // Cancels the previous request's pending timer before the flag is reset. Otherwise a
            // stale timeout could report onLocationTimeout for the new request.
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
            }
            timeoutHandler = new Handler();
            responded = false;
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!responded) {
                        // no location arrived before the timeout
                        responded = true;
                        onLocationTimeout();
                    }
                    // Runs whether or not a fix arrived, so the listener stays registered until
                    // the timeout even after a success.
                    locationManager.removeUpdates(SingleLocationListener.this);
                }
            }, timeoutMsec);
        }

        @Override
        public void onLocationChanged(Location location) {
            // When both providers were asked, the second fix to arrive is dropped here.
            if (!responded) {
                responded = true;
                onLocationReceived(location);
            }
        }


        public abstract void onLocationTimeout();

        public abstract void onLocationReceived(Location location);


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

}
