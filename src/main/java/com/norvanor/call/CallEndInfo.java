/*
 * Records how a call ended: the constructor turns a numeric end code into a display message
 * through a fixed lookup table, and starts the status at Cancelled with no rating until rate is
 * called with a positive score.
 */
package com.norvanor.call;

import java.util.HashMap;
import java.util.Map;

public final class CallEndInfo {
    /**
     * Static lookup from end code to message, filled once in the static block below and only read
     * afterwards.
     */
    private static final Map<Integer, String> ERROR_MESSAGES = new HashMap();
    public String callId;
    private int code;
    public String message;
    public int rating;
    public boolean rated;
    public String status;

    static {
        ERROR_MESSAGES.put(Integer.valueOf(1), "1");
        ERROR_MESSAGES.put(Integer.valueOf(5000), "Call terminated \u2013 unknown");
        ERROR_MESSAGES.put(Integer.valueOf(5001), "Connected call terminated");
        ERROR_MESSAGES.put(Integer.valueOf(5002), "Firewall Failure");
        ERROR_MESSAGES.put(Integer.valueOf(5003), "Media Setup Failure");
        ERROR_MESSAGES.put(Integer.valueOf(5004), "Failure due to no media");
        ERROR_MESSAGES.put(Integer.valueOf(5005), "Call terminated before connected");
        ERROR_MESSAGES.put(Integer.valueOf(5006), "Call terminated - no answer");
        ERROR_MESSAGES.put(Integer.valueOf(5009), "5009");
        ERROR_MESSAGES.put(Integer.valueOf(5011), "Camera Failure");
        ERROR_MESSAGES.put(Integer.valueOf(5012), "Power Failure");
        ERROR_MESSAGES.put(Integer.valueOf(5013), "Call terminated - app closed");
        ERROR_MESSAGES.put(Integer.valueOf(5014), "5014");
        ERROR_MESSAGES.put(Integer.valueOf(5016), "Call terminated - logging out");
        ERROR_MESSAGES.put(Integer.valueOf(5017), "Network Unavailable");
        ERROR_MESSAGES.put(Integer.valueOf(5019), "Media in Progress");
        ERROR_MESSAGES.put(Integer.valueOf(5021), "Call terminated - no ACK");
    }

    public CallEndInfo(String callId, int code) {
        this.callId = callId;
        this.code = code;
        // Codes missing from the table fall back to their decimal text, so 5006 gives its table
        // message while 4242 gives "4242".
        this.message = ERROR_MESSAGES.containsKey(Integer.valueOf(code)) ? ERROR_MESSAGES.get(Integer.valueOf(code)) : Integer.toString(code);
        this.status = "Cancelled";
        this.rating = 0;
        this.rated = false;
    }

    public final void rate(int i) {
        // Zero or negative ratings are ignored, leaving status and rating as they were.
        if (i > 0) {
            this.status = "Rated";
            this.rating = i;
        }
    }
}
