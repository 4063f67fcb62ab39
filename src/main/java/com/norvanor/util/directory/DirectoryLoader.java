/*
 * Looks up one user in the cloud directory by that user's first PIN and exposes the outcome as a
 * state (idle, loading, done) plus a list of CloudUser results. load() resets, registers this
 * object as a consumer of the primary data store and sends a directory search tagged with a fresh
 * cookie. onMessage() accepts only the search reply carrying that cookie. It then unregisters,
 * parses the users and marks the state done. reset() and onClosed() both end a lookup early:
 * reset() goes back to idle, while a closed channel marks a pending lookup done with no results.
 */
package com.norvanor.util.directory;

import com.norvanor.Alaskaki;
import com.norvanor.async.MutableValue;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.UserProfile;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.cloud.CloudUser;
import com.norvanor.util.cloud.CloudUserParser;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Looks one user up in the cloud directory by the user's PIN. The state is observable, so a
 * ConditionalMonitor reading it runs again when the lookup ends.
 */
public final class DirectoryLoader implements ConsumerListener {
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_DONE = 2;

    /**
     * Starts idle; getState() reads it through get() while the callbacks write it with setValue().
     */
    private final MutableValue<Integer> state = new MutableValue<>(STATE_IDLE);
    private List<CloudUser> results = Collections.emptyList();
    private String cookie = "";

    public void load(UserProfile user) {
        reset();
        // With no user or no PIN there is nothing to search, so the state goes straight to done
        // and the result count stays 0.
        if (user == null || user.pins.isEmpty()) {
            state.setValue(STATE_DONE);
            return;
        }
        // A new random cookie per lookup means a late reply to an earlier lookup no longer matches
        // and is dropped.
        cookie = UUID.randomUUID().toString();
        state.setValue(STATE_LOADING);
        // The consumer is added before the request is sent, so the reply cannot arrive while
        // nothing is listening.
        Alaskaki.getPrimaryDataStore().addConsumer(this);
        Alaskaki.getDataModel().sendRequest(
                new ApiClient.Requests.SearchCloudDirectory(cookie, user.pins.get(0)).includeNonBbmUsers(true));
    }

    public int getState() {
        return state.get();
    }

    public int getResultCount() {
        return results.size();
    }

    public List<CloudUser> getResults() {
        return results;
    }

    /** Drops the results and any lookup in flight. */
    public void reset() {
        // Unregistering first means a reply to the dropped lookup is not delivered here at all.
        Alaskaki.getPrimaryDataStore().removeConsumer(this);
        cookie = "";
        results = Collections.emptyList();
        state.setValue(STATE_IDLE);
    }

    @Override
    public void onMessage(ServiceLayerMessage message) {
        if (!"searchCloudDirectoryResult".equals(message.type)
                || !cookie.equals(message.payload.optString("cookie"))) {
            return;
        }
        // One reply completes the lookup, so the listener is removed at once.
        Alaskaki.getPrimaryDataStore().removeConsumer(this);
        JSONArray users = message.payload.optJSONArray("users");
        // A reply without a users array still ends the lookup, as done with zero results.
        results = users == null ? new ArrayList<CloudUser>() : CloudUserParser.toUsers(users);
        state.setValue(STATE_DONE);
    }

    @Override
    public void onClosed() {
        // Only a lookup still in flight is ended; done or idle states are left as they are.
        if (state.getValue() == STATE_LOADING) {
            state.setValue(STATE_DONE);
        }
    }
}
