/*
 * Supplies conversation data to callers on worker threads by posting work to the main thread and
 * waiting for it. updateConversationList creates the observable list and its change throttler on
 * first use, on the main thread, and returns the list's current contents. searchConversations tags
 * a search with a random cookie and waits for the result message carrying that cookie. It also
 * limits how many searches run at once through a counter guarded by searchLock. It then maps the
 * returned conversation URIs onto items taken from updateConversationList. Both methods refuse the
 * main thread because they block until work posted to that thread has finished.
 */
package com.norvanor.providers;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConversationListManager {

    /**
     * Created only inside compute, which runs through the main-thread handler, so creation and the
     * reads there happen on that thread. Both fields stay null until updateConversationList has
     * run once.
     */
    ObservableConversationList conversationList;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    NotifyChangeThrottler throttler;

    protected ConversationListManager() {
        Logger.debug("CPCLMgr: ");
    }

    /**
     * Gets the cached conversation list, created lazily on the main thread.
     *
     * @throws IllegalArgumentException if called from UI thread (events are routed to it so will always block then).
     */
    protected final List<ConversationListItem> updateConversationList() throws InterruptedException, IllegalArgumentException {
        // make sure we are not main thread
        if (UiUtils.isMainThread()) {
            // Waiting here for work posted to the main thread would block that same thread, so the
            // call is rejected before anything is posted.
            Logger.error("CPCLMgr.updateConversationList: already on main thread");
            throw new IllegalArgumentException("Calling from main thread not allowed");
        }

        // route to main thread for lazy init
        final WaitForOtherThread.Result res = new WaitForOtherThread(handler) {

            @Override
            public WaitForOtherThread.Result compute() {
                // check if this has been done already
                if (conversationList == null) {
                    // The throttler gets the same main-thread handler and a builder that turns
                    // list changes into notification URIs.
                    Logger.debug("CPCLMgr.lazyInitCheck: creating new observable list and throttler");
                    conversationList = new ObservableConversationList();
                    throttler = new NotifyChangeThrottler(conversationList, handler, new ChangeUriBuilder() {
                        @Override
                        public Uri buildUri(final ChangeUriBuilder.ChangeType changeType, final ConversationListItem instance) {
                            // A full change, or a change with no item, maps to the collection URI.
                            // Otherwise the item's primary key is appended: an item with key k
                            // yields the collection URI followed by a slash and k.
                            return (changeType == ChangeUriBuilder.ChangeType.Full) || (instance == null) ? Uri
                                    .parse("content://com.bbm/Conversations") : Uri
                                    .parse("content://com.bbm/Conversations/" + instance.primaryKey);
                        }
                    });
                }

                // get the conversation list if it exists
                Logger.debug("CPCLMgr.updateConversationListUI: calling observable getter...");
                // The list's current contents are wrapped as the result value handed back to the
                // waiting thread.
                return new WaitForOtherThread.Result(conversationList.untrackedGet());
            }

        }.runSync();

        // cast to typed list
        if (res != null) {
            final Object data = res.value;
            // When the result or its value is missing or is not a list, this logs and returns
            // null. The unchecked cast relies on the list holding ConversationListItem entries.
            if (data instanceof List<?>) {
                // simplify, return as is
                return (List<ConversationListItem>) data;
            } else {
                Logger.error("CPCLMgr.updateConversationList: invalid response data=" + data);
            }
        } else {
            Logger.error("CPCLMgr.updateConversationList: NULL response");
        }

        return null;
    }


    // guards concurrentSearches, the number of searches currently in progress
    Object searchLock = new Object();
    /**
     * Raised once per search call before any backoff, and lowered once per search, either by the
     * result listener or by the finally block in searchConversations.
     */
    int concurrentSearches = 0;

    /**
     * Synchronously waits for the search results and returns the matching conversations.
     *
     * @throws IllegalArgumentException if called from the main thread.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected final List<ConversationListItem> searchConversations(final String searchPattern,
                                                                   /*millis*/
                                                                   final long clientTimeout,
                                                                   final CancellationSignal cancellationSignal) throws InterruptedException,
            IllegalArgumentException {

        // make sure we are not main thread
        if (UiUtils.isMainThread()) {
            Logger.error("CPCLMgr.sendSearchAndWaitForResults: already on main thread");
            throw new IllegalArgumentException("Calling from main thread not allowed");
        }

        // the search cookie matches the results to this request
        final String searchCookie = UUID.randomUUID().toString();
        // A fresh random cookie per call lets each listener ignore results that belong to other
        // searches.
        final SearchWaitRunnable waitRunnable = new SearchWaitRunnable(handler, searchCookie, searchPattern,
                clientTimeout, cancellationSignal);
        Logger.debug("CPCLMgr.sendSearchAndWaitForResults: start. searchCookie=" + searchCookie + " id="
                + waitRunnable.getId()
                + " STWFCC="
                + concurrentSearches);

        // While registered, the listener sees every service message. It acts only on searchResult
        // messages whose payload cookie equals this call's cookie.
        waitRunnable.listener = new ConsumerListener() {

            @Override
            public void onMessage(final ServiceLayerMessage message) {
                // initially print small item to make sure we see it
                Logger.verbose("CPCLMgr.searchResultListener.onMessage: message=" + message + " searchCookie="
                        + searchCookie);

                // only deal with search results
                if ("searchResult".equals(message.type)) {
                    try {
                        // get function call params
                        final JSONObject payload = message.payload;

                        if (payload != null) {

                            // check search cookie
                            final String sc = payload.getString("cookie");
                            // getString throws JSONException when cookie is absent; the catch
                            // below logs it, so such messages are skipped.
                            if ((sc != null) && sc.equals(searchCookie)) {
                                // firstFinished decides whether this path lowers the search count.
                                // The finally block below makes the same tryStart check, so the
                                // count is lowered by one side only.
                                final boolean firstFinished = waitRunnable.tryStart();

                                if (firstFinished) {
                                    // the first to finish releases the concurrency count
                                    synchronized (searchLock) {
                                        concurrentSearches--;
                                    }
                                }

                                Logger.debug("CPCLMgr.searchResultListener.onMessage: firstFinished=" + firstFinished
                                        + " STWFCC="
                                        + concurrentSearches);

                                // collect the conversation uris of the results
                                final List<String> results = new ArrayList<String>();
                                if (payload.has("elements")) {
                                    final JSONArray contactsArray = payload.getJSONArray("elements");
                                    for (int i = 0; i < contactsArray.length(); i++) {
                                        final JSONObject element = contactsArray.getJSONObject(i);

                                        // check validity and extract json attributes
                                        if (element != null) {
                                            // Elements with no conversationUri, or an empty one,
                                            // are dropped. Results thus holds only non-empty URIs,
                                            // in payload order.
                                            final String conversationUri = element.optString("conversationUri",
                                                    null);

                                            if ((conversationUri != null) && (conversationUri.length() > 0)) {
                                                results.add(conversationUri);
                                            }
                                        }
                                    }
                                }
                                Logger.debug("CPCLMgr.searchResultListener.onMessage: results size=" + results.size()
                                        + " searchCookie="
                                        + searchCookie);

                                // The listener is removed before the waiting thread is released,
                                // so no further message for this cookie is handled.
                                waitRunnable.removeListener();

                                // hand the results to the waiting thread
                                waitRunnable.notifyDone(new WaitForOtherThread.Result(results));

                                // wake up searches waiting for this one
                                if (firstFinished) {
                                    synchronized (searchLock) {
                                        // Wakes at most one search waiting in the backoff loop,
                                        // which then rechecks the count and its deadline.
                                        searchLock.notify();
                                    }
                                }
                            }
                        }
                    } catch (final JSONException e) {
                        Logger.warn(e,
                                "CPCLMgr.searchResultListener.onMessage: failed to handle message, looking for searchCookie="
                                        + searchCookie);
                    }
                }
            }

            @Override
            public void onClosed() {
            }
        };

        if (cancellationSignal != null) {
            cancellationSignal.throwIfCanceled();
        }

        boolean coreRequestSent = false;
        WaitForOtherThread.Result res;
        try {
            // if another search is already running, back off so that searches do not flood the core
            synchronized (searchLock) {
                // With n searches counted, the caller waits up to n * 200 ms, capped at 500 ms.
                // For example, two searches give 400 ms, and three give 600, capped to 500.
                concurrentSearches++;

                if (concurrentSearches > 1) {
                    long sleepTime = concurrentSearches * 200L;
                    if (sleepTime > 500) {
                        sleepTime = 500L;
                    }

                    // setup loop exit
                    final long failSafe = System.currentTimeMillis() + sleepTime;

                    // wait until the other searches finished or the time is up
                    while ((System.currentTimeMillis() < failSafe) && (concurrentSearches > 1)) {

                        Logger.debug("CPCLMgr.sendSearchAndWaitForResults: will wait sleepTime=" + sleepTime
                                + " STWFCC="
                                + concurrentSearches
                                + " searchCookie="
                                + searchCookie);

                        // wait releases searchLock, so listeners can lower the count meanwhile.
                        // After each wakeup the loop rechecks the deadline and the count. Once the
                        // loop ends, the search goes ahead whether or not the others finished.
                        searchLock.wait(sleepTime);
                    }

                    Logger.debug("CPCLMgr.sendSearchAndWaitForResults: done sleepTime=" + sleepTime + " STWFCC="
                            + concurrentSearches);
                }
            }

            if (cancellationSignal != null) {
                cancellationSignal.throwIfCanceled();
            }

            // wait for the search results outside of the lock
            Logger.debug("CPCLMgr.sendSearchAndWaitForResults: about to wait for search results searchCookie="
                    + searchCookie
                    + " id=" + waitRunnable.getId());

            // Set just before runSync. The finally block therefore releases the count itself only
            // when the call never got this far or the wait ended canceled; otherwise the listener
            // has released it.
            coreRequestSent = true;
            // The result value is the URI list passed to notifyDone by the listener. A null or
            // non-list result is logged below, and null is returned.
            res = waitRunnable.runSync();
        } finally {
            // release the concurrency count if the wait timed out or the request was never sent
            if (waitRunnable.canceled || !coreRequestSent) {
                // only the first to finish releases it
                if (waitRunnable.tryStart()) {
                    // Covers a cancellation thrown before the request was sent, and a wait that
                    // ended canceled. tryStart keeps this block from lowering the count a second
                    // time after the listener already did.
                    synchronized (searchLock) {
                        concurrentSearches--;
                        Logger.debug("CPCLMgr.sendSearchAndWaitForResults: just finished wait STWFCC=" + concurrentSearches
                                + " coreRequestSent="
                                + coreRequestSent
                                + " timeout="
                                + waitRunnable.canceled);
                    }
                }
            }
        }

        // cast to typed list
        if (res != null) {
            final Object data = res.value;
            if (data instanceof List<?>) {

                final List<String> results = (List<String>) data;

                if (cancellationSignal != null) {
                    cancellationSignal.throwIfCanceled();
                }

                // get all conversations to look up the results in
                final List<ConversationListItem> allConversations = updateConversationList();

                // The items come from updateConversationList, which again waits on the main
                // thread. This works here because the caller was already checked not to be on it.
                if (allConversations != null) {
                    Logger.debug("CPCLMgr.sendSearchAndWaitForResults: will look in " + allConversations.size()
                            + " all convs for "
                            + results.size()
                            + " matches searchCookie="
                            + searchCookie
                            + " id=" + waitRunnable.getId());

                    if (cancellationSignal != null) {
                        cancellationSignal.throwIfCanceled();
                    }

                    // index the conversations matching the result uris
                    final Map<String, ConversationListItem> found = new HashMap(results.size());
                    final Set<String> searchConvSet = new HashSet<String>(results);
                    // Collects the list items whose primary key is among the result URIs. A null
                    // item has a null key, which never matches because results hold only non-empty
                    // strings. A key that appears twice in the list keeps the later item.
                    for (int i = 0; i < allConversations.size(); i++) {
                        final ConversationListItem searchConv = allConversations.get(i);
                        final String pk = searchConv == null ? null : searchConv.primaryKey;
                        if (searchConvSet.contains(pk)) {
                            found.put(pk, searchConv);
                        }
                    }

                    // log if some results were not found
                    if (found.size() != results.size()) {
                        // The sizes differ when a result URI has no matching item, or when the
                        // same URI appears twice in results.
                        Logger.info("CPCLMgr.sendSearchAndWaitForResults: search mismatch, was expecting to find "
                                + results.size()
                                + " results but have "
                                + found.size()
                                + " matches from "
                                + allConversations.size()
                                + " total");
                    }

                    // create a list with just what was found, in result order
                    final List<ConversationListItem> searchResults = new ArrayList(found.size());
                    // Output follows the order of results, not of the list. For example, results
                    // [u2, u1, u9] against items u1, u2, u3 give [item u2, item u1], and u9 is
                    // logged as not found.
                    for (int i = 0; i < results.size(); i++) {
                        final ConversationListItem itemFound = found.get(results.get(i));
                        if (itemFound != null) {
                            searchResults.add(itemFound);
                        } else {
                            Logger.verbose("CPCLMgr.sendSearchAndWaitForResults: didn't find " + results.get(i));
                        }
                    }

                    return searchResults;
                } else {
                    Logger.error("CPCLMgr.searchResultListener: null conversation list for " + results.size()
                            + " conv uri search results");
                }
            } else {
                Logger.error("CPCLMgr.searchResultListener: invalid response data=" + data);
            }
        } else {
            Logger.error("CPCLMgr.searchResultListener: NULL response");
        }

        // Null means no results could be produced: a missing or invalid response, or no
        // conversation list. A search with no matches returns an empty list instead.
        return null;
    }
}
