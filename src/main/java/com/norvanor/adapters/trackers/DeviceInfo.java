package com.norvanor.adapters.trackers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * The device facts the tracker sends with each event: app version, display size and the kind of
 * connection.
 */
final class DeviceInfo {

    enum ConnectionType {
        NONE,
        WIFI,
        MOBILE_2G,
        MOBILE_3G,
        MOBILE_4G
    }

    private DeviceInfo() {
    }

    /** The app's version name, or "unknown" when the package cannot be read. */
    static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "unknown";
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * The kind of a connected network: WIFI for Wi-Fi and Ethernet, the mobile generation from
     * the network subtype, or null when the network is not connected or of another kind.
     */
    static ConnectionType getConnectionType(NetworkInfo info, Context context) {
        if (info == null || !info.isConnected()) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return ConnectionType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return ConnectionType.MOBILE_2G;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return ConnectionType.MOBILE_4G;
                    default:
                        return ConnectionType.MOBILE_3G;
                }
            default:
                return null;
        }
    }
}
