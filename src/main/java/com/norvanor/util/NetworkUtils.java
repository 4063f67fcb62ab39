/*
 * Reports connectivity and telephony details and pushes network changes to Platform.
 * updateNetworkState scans all networks and prefers Wi-Fi over mobile. It compares the current IP
 * address with the last one, held in two static fields, so a repeated report for the same address
 * is ignored, and a disconnection resets both fields. Telephony reads (SIM and network MCC/MNC,
 * line number, device ID) happen only when READ_PHONE_STATE is granted and fall back to empty
 * strings. getCurrentNetworkType classifies the first connected network as Wi-Fi or 2G, 3G or 4G
 * mobile, and a dialog helper offers to open system settings.
 */
package com.norvanor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bbm.ap.Platform;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.log.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public final class NetworkUtils {
    /**
     * Shared across calls; "UNKNOWN" means not connected on that kind of network. Storing a new
     * address for one kind resets the other, so a switch from Wi-Fi to mobile and back is reported
     * again even when an address repeats.
     */
    private static String lastMobileAddress = "UNKNOWN";
    private static String lastWifiAddress = "UNKNOWN";

    /**
     * Codes returned by getCurrentNetworkType. classifyNetwork uses 0 for unclassified networks,
     * and that 0 is never returned to callers.
     */
    public static final class NetworkType {
        public static final int MOBILE_2G = 3;
        public static final int MOBILE_3G = 4;
        public static final int MOBILE_4G = 5;
        public static final int UNKNOWN = 1;
        public static final int WIFI = 2;
        private static final int[] VALUES = {UNKNOWN, WIFI, MOBILE_2G, MOBILE_3G, MOBILE_4G};

        public static int[] values() {
            return VALUES.clone();
        }

        protected NetworkType() {
        }
    }

    /**
     * True only when there is an active network and it is connected; with no active network the
     * result is false.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument; the empty
     * cancel listener means cancelling does nothing beyond closing the dialog.
     */
    public static void showNetworkSettingsDialog(final Context context) {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Dismissed before the switch, so the dialog closes whichever button was pressed.
                dialog.dismiss();
                switch (which) {
                    // The positive button opens system settings. The negative button only dismisses.
                    case DialogInterface.BUTTON_POSITIVE:
                        context.startActivity(new Intent("android.settings.SETTINGS"));
                        return;
                    default:
                        return;
                }
            }
        };
        new AlertDialog.Builder(context, R.style.AppSplashDialog).setTitle(R.string.network_settings_dialog_title).setMessage(R.string.network_settings_dialog_text).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
            }
        }).setPositiveButton(R.string.settings, clickListener).setNegativeButton(R.string.not_now, clickListener).create().show();
    }

    // Converts an address in little-endian int form, as WifiInfo reports it.
    private static InetAddress intToInetAddress(int hostAddress) {
        // Byte 0 takes the low 8 bits, so 0x0100A8C0 becomes bytes C0 A8 00 01, that is
        // 192.168.0.1. Four bytes always form a valid IPv4 length for getByAddress.
        byte[] addressBytes = new byte[]{(byte) (hostAddress & 255), (byte) ((hostAddress >> 8) & 255), (byte) ((hostAddress >> 16) & 255), (byte) ((hostAddress >> 24) & 255)};
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The permission is checked on the application context from Alaskaki, while TelephonyManager
     * comes from the given context. With permission and a ready SIM, the operator code is split
     * after the first three digits, so "310260" gives "310:260". Otherwise the result is empty.
     */
    public static String getSimMccMnc(Context context) {
        String mccMnc = "";
        Context appContext = Alaskaki.getInstance().getApplicationContext();
        if (PermissionUtils.hasPermission(appContext, "android.permission.READ_PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String plmn = tm.getSimOperator();
                if (!(plmn == null || plmn.isEmpty())) {
                    mccMnc = plmn.substring(0, 3).concat(":").concat(plmn.substring(3));
                }
            }
        }
        Logger.debug("Retrieved Home MCC and MNC: %s.", mccMnc);
        return mccMnc;
    }

    /**
     * Works like getSimMccMnc but reads the operator of the network currently in use, and it needs
     * more than three characters, so a bare "310" gives an empty result.
     */
    public static String getNetworkMccMnc(Context context) {
        String mccMnc = "";
        Context appContext = Alaskaki.getInstance().getApplicationContext();
        if (PermissionUtils.hasPermission(appContext, "android.permission.READ_PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                String plmn = tm.getNetworkOperator();
                if (!TextUtils.isEmpty(plmn) && plmn.length() > 3) {
                    mccMnc = plmn.substring(0, 3).concat(":").concat(plmn.substring(3));
                }
            }
        }
        Logger.debug("Retrieved Current MCC and MNC: %s.", mccMnc);
        return mccMnc;
    }

    public static String getMobileIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                Enumeration<InetAddress> addresses = nis.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address)) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logger.error("Getting mobile ip error");
        }
        return "0.0.0.0";
    }

    /**
     * Joins the SIM and network codes with a comma, so "310:260" and "310:410" give
     * "310:260,310:410". A SIM code alone is returned as is, and both empty give an empty string.
     */
    private static String getMccMncCombined(Context context) {
        String mccMnc = "";
        String mccMncSim = getSimMccMnc(context);
        if (mccMncSim != null && !mccMncSim.isEmpty()) {
            mccMnc = mccMncSim;
        }
        String mccMncNetwork = getNetworkMccMnc(context);
        if (!(mccMncNetwork == null || mccMncNetwork.isEmpty())) {
            mccMnc = mccMnc.concat(",").concat(mccMncNetwork);
        }
        Logger.debug("Retrieved MCC and MNC: %s.", mccMnc);
        return mccMnc;
    }

    /**
     * Empty without permission, without a ready SIM, or when the system reports no number. Only a
     * fixed message is logged, never the number itself.
     */
    private static String getMsisdn(Context context) {
        String msisdn = "";
        Context appContext = Alaskaki.getInstance().getApplicationContext();
        if (PermissionUtils.hasPermission(appContext, "android.permission.READ_PHONE_STATE")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
                msisdn = tm.getLine1Number();
                if (msisdn == null) {
                    msisdn = "";
                }
            }
        }
        Logger.debug("Retrieved MSISDN.");
        return msisdn;
    }

    /**
     * Unlike getMsisdn, the device ID is read without checking the SIM state; a null from the
     * system becomes an empty string.
     */
    private static String getImei(Context context) {
        String imei = "";
        Context appContext = Alaskaki.getInstance().getApplicationContext();
        if (PermissionUtils.hasPermission(appContext, "android.permission.READ_PHONE_STATE")) {
            imei = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        } else {
            Logger.info("permission denied for android.permission.READ_PHONE_STATE");
        }
        if (imei == null) {
            imei = "";
        }
        Logger.debug("Retrieved IMEI.");
        return imei;
    }

    /**
     * First collects which transports are connected, then reports at most one to Platform, and
     * Wi-Fi wins when both are up. The subtype name comes from the last connected mobile network
     * seen in the scan.
     */
    public static void updateNetworkState(Context context, boolean canTrackEvents) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        String subtypeName = null;
        boolean mobileConnected = false;
        boolean wifiConnected = false;
        // Lollipop and later enumerate Network objects, while older releases use
        // getAllNetworkInfo; both branches apply the same tests.
        if (UiUtils.isLollipopOrLater()) {
            Network[] networks = cm.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    NetworkInfo info = cm.getNetworkInfo(network);
                    if (info != null) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isAvailable() && info.isConnected()) {
                            wifiConnected = true;
                        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isAvailable() && info.isConnected()) {
                            subtypeName = info.getSubtypeName();
                            mobileConnected = true;
                        }
                    }
                }
            }
        } else {
            NetworkInfo[] networkInfoArr = cm.getAllNetworkInfo();
            if (networkInfoArr != null) {
                for (NetworkInfo info : networkInfoArr) {
                    if (info != null) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isAvailable() && info.isConnected()) {
                            wifiConnected = true;
                        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isAvailable() && info.isConnected()) {
                            subtypeName = info.getSubtypeName();
                            mobileConnected = true;
                        }
                    }
                }
            }
        }
        // Telephony details are gathered even on Wi-Fi and are passed along with the Wi-Fi report.
        if (wifiConnected) {
            String mccMnc = NetworkUtils.getMccMncCombined(context);
            String msisdn = NetworkUtils.getMsisdn(context);
            String imei = NetworkUtils.getImei(context);
            WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
            if (wifiManager != null) {
                WifiInfo information = wifiManager.getConnectionInfo();
                if (information != null) {
                    String ipAddress = "0.0.0.0";
                    try {
                        InetAddress address = NetworkUtils.intToInetAddress(information.getIpAddress());
                        if (!(address == null || address.isLoopbackAddress() || !(address instanceof Inet4Address))) {
                            ipAddress = address.getHostAddress();
                        }
                    } catch (Exception e) {
                        Logger.error("Getting wifi ip error");
                    }
                    // A repeated address reports nothing, even if the telephony details differ. A
                    // new address is stored before the Platform check, so with no Platform
                    // instance the change is still recorded and a later call with the same address
                    // is ignored.
                    if (lastWifiAddress.equals(ipAddress)) {
                        Logger.info("Ignoring change to Wifi network as IP address is same.");
                    } else {
                        lastWifiAddress = ipAddress;
                        lastMobileAddress = "UNKNOWN";
                        if (Platform.getInstance() != null) {
                            Logger.info("Changed to Wifi network %s in platform.", lastWifiAddress);
                            Platform.set_network_interface_with_details("0.0.0.0", "802.11g/n", mccMnc, msisdn, imei);
                            if (canTrackEvents) {
                                // Counted only when the caller allows event tracking and Platform
                                // exists.
                                logConnectionEvent(context, "mixpanel_connection_wifi_count");
                            }
                        }
                    }
                }
            }
        } else if (mobileConnected) {
            String mccMnc = NetworkUtils.getMccMncCombined(context);
            String phoneNumber = NetworkUtils.getMsisdn(context);
            String imei = NetworkUtils.getImei(context);
            // The address compared here is the first non-loopback IPv4 address on any interface,
            // as getMobileIpAddress finds it.
            String mobileAddress = NetworkUtils.getMobileIpAddress();
            if (lastMobileAddress.equals(mobileAddress)) {
                Logger.info("Ignoring change to Mobile network as IP address is same.");
                return;
            }
            lastMobileAddress = mobileAddress;
            lastWifiAddress = "UNKNOWN";
            // A null or empty subtype name from the system falls back to a generic cellular label.
            if (TextUtils.isEmpty(subtypeName)) {
                subtypeName = "CELLULAR";
            }
            if (Platform.getInstance() != null) {
                Logger.info("Changed to Mobile network %s in platform.", lastMobileAddress);
                Platform.set_network_interface_with_details("0.0.0.0", subtypeName, mccMnc, phoneNumber, imei);
                if (canTrackEvents) {
                    logConnectionEvent(context, "mixpanel_connection_mobile_count");
                }
            }
        } else {
            // Neither transport is connected. Both addresses reset, and since neither lookup ever
            // yields "UNKNOWN", the next connection of either kind is always reported.
            lastMobileAddress = "UNKNOWN";
            lastWifiAddress = "UNKNOWN";
            if (Platform.getInstance() != null) {
                // Uses the shorter call, without telephony details.
                Platform.set_network_interface("UNKNOWN", "", "");
                Logger.info("The network is disconnected.");
            }
        }
    }

    // Returns 0 when the network is not connected or cannot be classified.
    private static int classifyNetwork(NetworkInfo networkInfo, Context context) {
        // A null or disconnected info is unclassified, so the caller moves on to the next network.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return 0;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // The mobile generation comes from TelephonyManager's overall network type, not from
            // this NetworkInfo, so every connected mobile entry gets the same answer. Unlisted
            // types, including NETWORK_TYPE_UNKNOWN, fall through to 0.
            switch (((TelephonyManager) context.getSystemService("phone")).getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return NetworkType.MOBILE_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return NetworkType.MOBILE_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NetworkType.MOBILE_4G;
            }
        }
        return 0;
    }

    /**
     * Returns the code of the first network that classifies to non-zero, in the order the system
     * lists them, so here Wi-Fi has no priority over mobile, unlike in updateNetworkState. When
     * none qualifies, the result is UNKNOWN (1).
     */
    public static int getCurrentNetworkType(Context context) {
        int networkType = NetworkType.UNKNOWN;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService("connectivity");
        int currentNetworkType;
        if (UiUtils.isLollipopOrLater()) {
            Network[] networks = connMgr.getAllNetworks();
            if (networks != null) {
                for (Network network : networks) {
                    currentNetworkType = classifyNetwork(connMgr.getNetworkInfo(network), context);
                    if (currentNetworkType != 0) {
                        return currentNetworkType;
                    }
                }
            }
        } else {
            NetworkInfo[] networkInfo = connMgr.getAllNetworkInfo();
            if (networkInfo != null) {
                for (NetworkInfo info : networkInfo) {
                    currentNetworkType = classifyNetwork(info, context);
                    if (currentNetworkType != 0) {
                        return currentNetworkType;
                    }
                }
            }
        }
        return networkType;
    }

    private static void logConnectionEvent(Context context, String eventName) {
        // Does nothing when the context is null or Alaskaki has no event tracker; otherwise
        // incrementPreference is called with the event name.
        if (!(context == null || Alaskaki.getEventTracker() == null)) {
            Alaskaki.getEventTracker().incrementPreference(context, eventName);
        }
    }
}
