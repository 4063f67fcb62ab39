// Stand-in for the location-sharing SDK: a recipient of a share, by the conversation it was sent to.
package com.briroto.android.a;

public class w {
    private final String conversation;

    public w(String conversation) {
        this.conversation = conversation;
    }

    public String h() {
        return conversation;
    }
}
