/*
 * Runs free-text searches of the cloud directory. It keeps an observable state, an observable
 * result list and the directory's total match count. search() tags each request with a fresh
 * cookie and sends it; replies arrive through onMessage() only between resume() and pause(),
 * because those calls add and remove this object as a consumer of the primary data store. A search
 * sent while paused stays in the searching state until a reply is received or the channel closes.
 * clear() empties everything and returns to idle.
 */
package com.norvanor.util.directory;

import com.norvanor.Alaskaki;
import com.norvanor.async.MutableValue;
import com.norvanor.chat.ApiClient;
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
 * Searches the cloud directory by free text. State and results are observable, so a monitor or
 * derived list reading them runs again when a search ends. Replies are taken only while resumed.
 */
public final class DirectorySearchManager implements ConsumerListener {
    /**
     * The numeric values are not in flow order: idle is 3 and done is 0.
     */
    public static final int STATE_DONE = 0;
    public static final int STATE_SEARCHING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_IDLE = 3;

    private final MutableValue<Integer> state = new MutableValue<>(STATE_IDLE);
    private final MutableValue<List<CloudUser>> results = new MutableValue<List<CloudUser>>(Collections.<CloudUser>emptyList());
    private int totalCount;
    private String cookie = "";

    public void search(String query, boolean includeNonActivated) {
        // An empty query is treated as a request to clear, not as a search for everything.
        if (query == null || query.isEmpty()) {
            clear();
            return;
        }
        // Each search replaces the cookie, so only the reply to the newest search is taken;
        // replies to earlier ones fail the cookie check.
        cookie = UUID.randomUUID().toString();
        state.setValue(STATE_SEARCHING);
        Alaskaki.getDataModel().sendRequest(
                new ApiClient.Requests.SearchCloudDirectory(cookie, query).includeNonBbmUsers(includeNonActivated));
    }

    /** Drops the results and any search in flight. */
    public void clear() {
        cookie = "";
        totalCount = 0;
        results.setValue(Collections.<CloudUser>emptyList());
        state.setValue(STATE_IDLE);
    }

    public void resume() {
        Alaskaki.getPrimaryDataStore().addConsumer(this);
    }

    public void pause() {
        Alaskaki.getPrimaryDataStore().removeConsumer(this);
    }

    public int getState() {
        return state.get();
    }

    public List<CloudUser> getResults() {
        return results.get();
    }

    /** The number of matches the directory holds; more than getResults() returns when it cut the list. */
    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void onMessage(ServiceLayerMessage message) {
        // The empty-cookie test matters after clear(). optString returns "" for a reply without a
        // cookie, and that would otherwise match.
        if (!"searchCloudDirectoryResult".equals(message.type)
                || cookie.isEmpty() || !cookie.equals(message.payload.optString("cookie"))) {
            return;
        }
        JSONArray users = message.payload.optJSONArray("users");
        // A reply without a users array marks failure and leaves the previous results and total
        // untouched.
        if (users == null) {
            state.setValue(STATE_FAILED);
            return;
        }
        // The results are copied into a new list, so the value set below is always a new object.
        List<CloudUser> found = new ArrayList<>(CloudUserParser.toUsers(users));
        // When the reply has no totalCount, the count falls back to the rows received, e.g. 25
        // rows give 25.
        totalCount = message.payload.optInt("totalCount", found.size());
        // Count and results are set before the state turns done, so an observer reacting to done
        // sees both already updated.
        results.setValue(found);
        state.setValue(STATE_DONE);
    }

    @Override
    public void onClosed() {
        // A closed channel fails only a search still waiting; a finished or idle state is kept.
        if (state.getValue() == STATE_SEARCHING) {
            state.setValue(STATE_FAILED);
        }
    }
}
