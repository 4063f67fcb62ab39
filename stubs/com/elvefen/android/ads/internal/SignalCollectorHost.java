// Stand-in for the ads SDK's shrunk signal host (no registry serves it): the context, background
// executor and clearcut API client that AdShield logging runs with; logging is ready once that client
// is connected.
package com.elvefen.android.ads.internal;

import android.content.Context;

import com.elvefen.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.Executor;

public final class SignalCollectorHost {
    public final Executor executor;
    public final GoogleApiClient apiClient;
    private final Context context;

    public SignalCollectorHost(Context context, Executor executor, GoogleApiClient apiClient) {
        this.context = context;
        this.executor = executor;
        this.apiClient = apiClient;
    }

    public Context getContext() {
        return context;
    }

    public boolean isLoggingReady() {
        return apiClient != null && apiClient.isConnected();
    }
}
