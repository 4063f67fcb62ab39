// Stand-in for the location-sharing SDK: an invitation received from a sender, with its data.
package com.briroto.android.core;

public class InvitationEvent {
    private final Sender sender;
    private final Object data;

    public InvitationEvent(Sender sender, Object data) {
        this.sender = sender;
        this.data = data;
    }

    public Sender getSender() {
        return sender;
    }

    public Object getData() {
        return data;
    }

    public static class Sender {
        private final String name;

        public Sender(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
