package com.norvanor.providers;

import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.models.SearchMatch;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends search requests and handles the "searchResult" messages from the server. One query runs
 * at a time; a newer query waits until the running one has its results.
 */
public final class ConversationSearcher implements ConsumerListener {

    public interface SearchCallback {

        void onSearchResults(List<SearchMatch> searchResults, String query);
    }

    private SearchCallback callback;

    // Allows us to know if we should process an arriving searchResult.
    private String cookie;
    /**
     * The query of the request in flight, copied into every result of that request.
     */
    private String query;
    /**
     * At most one query waits; each newer search() call overwrites it.
     */
    private String pendingQuery;

    public ConversationSearcher(SearchCallback callback) {
        this.callback = callback;
        // Registers for server messages so onMessage receives the searchResult replies.
        Alaskaki.getPrimaryDataStore().addConsumer(this);
    }

    /**
     * Sends a search request with the given query, or queues it while another search is running.
     *
     * @param query the query to send
     */
    public void search(String query) {
        // Null or empty queries are dropped, neither sent nor queued.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        // An empty cookie means no request is in flight. Each request gets a fresh random cookie,
        // so replies to older requests no longer match.
        if (TextUtils.isEmpty(cookie)) {
            cookie = UUID.randomUUID().toString();
            Alaskaki.getDataModel().sendRequest(BbmdsModel.DefaultModel.search(cookie, query));
            this.query = query;
        } else // Queue up the next query. Replaces any other pending queries
        {
            pendingQuery = query;
        }
    }

    /**
     * When an incoming searchResult message arrives, process and forward to the callback provided in the constructor.
     *
     * @param message the message from the server
     */
    @Override
    public void onMessage(ServiceLayerMessage message) {
        if ("searchResult".equals(message.type)) {
            JSONObject data = message.payload;
            try {
                if (data.has("cookie")) {
                    // The cookie is compared as text whatever its JSON type.
                    String messageCookie = data.get("cookie").toString();
                    // only handle the results of the request that was sent last
                    if (!TextUtils.isEmpty(messageCookie) && messageCookie.equals(cookie)) {
                        // A missing elements key throws JSONException, which is caught below and
                        // logged.
                        JSONArray searchResultJsonArray = data.getJSONArray("elements");

                        // An empty or null elements array reaches the callback as an empty list.
                        List<SearchMatch> searchResults = Collections.emptyList();
                        if (null != searchResultJsonArray && searchResultJsonArray.length() > 0) {
                            searchResults = new ArrayList<SearchMatch>();
                            for (int i = 0; i < searchResultJsonArray.length(); i++) {
                                JSONObject searchResult = searchResultJsonArray.getJSONObject(i);
                                SearchMatch result = new SearchMatch();
                                // Fields absent from an element keep the SearchMatch defaults.
                                if (searchResult != null) {
                                    if (searchResult.has("conversationUri")) {
                                        result.conversationUri = searchResult.optString("conversationUri");
                                    }
                                    if (searchResult.has("messageId")) {
                                        result.messageId = searchResult.optString("messageId");
                                    }
                                    if (searchResult.has("identifier")) {
                                        result.identifier = searchResult.optString("identifier");
                                    }
                                    if (searchResult.has("type")) {
                                        result.type = searchResult.optString("type");
                                    }
                                    if (searchResult.has("title")) {
                                        result.title = searchResult.optString("title");
                                    }
                                    if (searchResult.has("text")) {
                                        result.text = searchResult.optString("text");
                                    }
                                }
                                result.query = query;
                                searchResults.add(result);
                            }
                        }
                        callback.onSearchResults(searchResults, query);
                        // The cookie must be cleared before the queued query is searched, or
                        // search() would queue it again instead of sending it.
                        cookie = null;
                        if (!TextUtils.isEmpty(pendingQuery)) {
                            search(pendingQuery);
                            pendingQuery = null;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
                cookie = null;
                callback.onSearchResults(Collections.<SearchMatch>emptyList(), query);
                if (!TextUtils.isEmpty(pendingQuery)) {
                    search(pendingQuery);
                    pendingQuery = null;
                }
            }
        }
    }

    @Override
    public void onClosed() {
    }
}
