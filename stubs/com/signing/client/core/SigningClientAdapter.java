// Stand-in for the request-signing SDK's OkHttp adapter (not served by any registry here): without the SDK it cannot sign, so it answers every auth challenge by giving up.
package com.signing.client.core;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class SigningClientAdapter implements Authenticator {
    private final SigningClient client;

    public SigningClientAdapter(SigningClient client) {
        this.client = client;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        return null;
    }
}
