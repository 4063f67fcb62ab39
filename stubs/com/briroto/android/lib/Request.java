// Stand-in for the location-sharing SDK: a request from another user to see this user's location.
package com.briroto.android.lib;

public class Request {
    public final String senderId;

    public Request(String senderId) {
        this.senderId = senderId;
    }
}
