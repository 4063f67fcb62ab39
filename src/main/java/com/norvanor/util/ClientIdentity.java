package com.norvanor.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norvanor.Alaskaki;

/**
 * What identifies this client to the core: the app's version name, the OS version and the device.
 */
public final class ClientIdentity {
    public final String clientVersion;
    public final String osVersion;
    public final String manufacturer;
    public final String model;

    private ClientIdentity(String clientVersion, String osVersion, String manufacturer, String model) {
        this.clientVersion = clientVersion;
        this.osVersion = osVersion;
        this.manufacturer = manufacturer;
        this.model = model;
    }

    /**
     * The identity of the running client; the version is empty when the package lookup fails.
     */
    public static ClientIdentity current() {
        String version = "";
        Context context = Alaskaki.getInstance();
        if (context != null) {
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "";
            }
        }
        return new ClientIdentity(version == null ? "" : version, Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL);
    }
}
