/*
 * Resolves one hostname to an IP address on a new thread and leaves the outcome in a volatile
 * string that another thread reads later; until the lookup completes, that string holds a timeout
 * message.
 */
package com.norvanor.diagnostics;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.norvanor.log.Logger;

public final class HostnameResolver {
    String hostname;
    volatile String result = "Unable to resolve hostname within 60 seconds";

    public HostnameResolver(String hostname) {
        this.hostname = hostname;
    }

    public final void resolveInBackground() {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                result = resolveHostname(hostname);
            }
        }).start();
    }

    /**
     * Returns the address text on success, or an error text for null or empty input or an unknown
     * host, and logs the outcome.
     */
    static String resolveHostname(String hostname) {
        if (hostname == null || hostname.equals("")) {
            Logger.error("HostnameResolver: Hostname \"%s\" not resolved. Invalid hostname.", hostname);
            return "Error: invalid hostname";
        }
        try {
            String result = InetAddress.getByName(hostname).getHostAddress();
            Logger.info("HostnameResolver: Hostname \"%s\" resolved to %s", hostname, result);
            return result;
        } catch (UnknownHostException e) {
            String result = e.toString();
            Logger.error("HostnameResolver: Hostname \"%s\" not resolved. Error = %s", hostname, result);
            return result;
        }
    }
}
