// Stand-in for the request-signing SDK's client (not served by any registry here): holds the app name and the current secret; it signs nothing.
package com.signing.client.core;

public class SigningClient {
    private final String appName;
    private String secret;

    public SigningClient(String appName, String secret) {
        this.appName = appName;
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
