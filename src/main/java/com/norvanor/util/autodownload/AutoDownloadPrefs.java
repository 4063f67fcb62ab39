/*
 * Decides whether media should download automatically by combining the current network type with a
 * stored per-media string setting, and reads and writes those settings in the SharedPreferences
 * given at construction. The video and image checks share one static decision routine. The setters
 * write asynchronously through apply().
 */
package com.norvanor.util.autodownload;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvanor.util.NetworkUtils;

import java.util.Arrays;

public final class AutoDownloadPrefs
{
    public SharedPreferences prefs;
    private Context context;

    public AutoDownloadPrefs(Context context, SharedPreferences prefs)
    {
        this.context = context;
        this.prefs = prefs;
    }

    public final boolean shouldAutoDownloadVideo()
    {
        return shouldDownload(NetworkUtils.getCurrentNetworkType(this.context), getVideoSetting());
    }

    public final boolean shouldAutoDownloadImage()
    {
        return shouldDownload(NetworkUtils.getCurrentNetworkType(this.context), getImageSetting());
    }

    /**
     * Wi-Fi allows a download for "Wi-Fi" or "Wi-Fi and Cellular", and the three mobile types
     * allow one only for "Wi-Fi and Cellular". Any other network type, a null setting or "Off"
     * gives false; for example, MOBILE_3G with "Wi-Fi" gives false.
     */
    private static boolean shouldDownload(int networkType, String autoDownloadSetting)
    {
        boolean shouldDownload = false;
        switch (networkType)
        {
            case NetworkUtils.NetworkType.WIFI:
                if (Arrays.asList(new String[] { "Wi-Fi", "Wi-Fi and Cellular" }).contains(autoDownloadSetting)) {
                    shouldDownload = true;
                }
                break;
            case NetworkUtils.NetworkType.MOBILE_2G:
            case NetworkUtils.NetworkType.MOBILE_3G:
            case NetworkUtils.NetworkType.MOBILE_4G:
                if ("Wi-Fi and Cellular".equals(autoDownloadSetting)) {
                    shouldDownload = true;
                }
                break;
        }
        return shouldDownload;
    }

    public final String getVideoSetting()
    {
        // When the key is absent the default "Off" is returned, which shouldDownload never
        // accepts.
        return this.prefs.getString("auto_download_video", "Off");
    }

    public final String getImageSetting()
    {
        return this.prefs.getString("auto_download_image", "Off");
    }

    public final void setImageSetting(String value)
    {
        this.prefs.edit().putString("auto_download_image", value).apply();
    }

    public final void setAudioSetting(String value)
    {
        this.prefs.edit().putString("auto_download_audio", value).apply();
    }
}
