/*
 * Decides where chat-list ads go, trims ads beyond the allowed slot count, clears ads more than a
 * day old, and works out how many new ads to ask the mediator for, all while honouring a timed
 * cool-off. Three ConditionalMonitor fields are the entry points. Each one waits until the
 * session's chat-list ads and both conversation lists are ready, then launches AsyncTasks.
 * PositionAdsTask runs positionAds off the main thread; ExpiredAdsCleanupTask clears old ads and
 * then starts an AdsBatchRequestTask, which computes a batch size and passes it to the shared
 * AdRequestMediator. The cool-off end time is persisted in the setup config; a main-looper Handler
 * fires when it passes, clears the flag and starts a prefetch.
 */
package com.norvanor.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.norvanor.Alaskaki;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.log.Logger;
import com.norvanor.util.JsonSetting;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Positions, cleans up and requests the ads shown in the chat list, and tracks the cool off period between them.
 */

public final class ChatListAds {
    /**
     * Created lazily by ensureMediator and shared by every batch request; a batch request logs an
     * error and sends nothing if this is still null when it completes.
     */
    public AdRequestMediator mediator;
    /**
     * True while the cool-off deadline lies in the future; only rescheduleCoolOffTimer and
     * cancelCoolOffTimer change it, and AdsBatchRequestTask returns a batch size of 0 while it is
     * set.
     */
    public ObservableValue<Boolean> coolOff;
    /**
     * Kept so a new positioning task is only started when none exists or the last one has
     * FINISHED.
     */
    PositionAdsTask positionTask;
    ExpiredAdsCleanupTask cacheTask;
    private AdsBatchRequestTask batchRequestTask;
    private Context context;
    private final Handler handler;
    /**
     * Set from outside; while true, positionAds refuses to run unless told to ignore it, and
     * expired unrendered ads are not removed.
     */
    public boolean onChatListScreen;
    /**
     * Wall-clock milliseconds at which the cool-off ends; the constructor reads it back from the
     * setup config and startCoolOff writes it there.
     */
    public long coolOffEnd;
    /**
     * Id of the ad most recently handed to positionChatListAd; positionAds uses it to avoid
     * positioning the same pending ad twice.
     */
    private String lastPositionedAdId;

    /**
     * Posted on the main-looper handler for the remaining cool-off time; running
     * rescheduleCoolOffTimer again at the deadline finds no delay left, so it clears the flag and
     * starts a prefetch.
     */
    private final Runnable coolOffRunnable = new Runnable() {
        @Override
        public final void run() {
            ChatListAds chatListAds = ChatListAds.this;
            Logger.debug("ChatList ads - onChatListCoolOffExpired");
            chatListAds.rescheduleCoolOffTimer();
        }
    };
    /**
     * Started by prefetchAds. While the ads or conversation lists are not ready it returns false
     * and logs that it is waiting; otherwise it returns true. It also returns true when ads are
     * disabled, doing nothing further in that case.
     */
    public final ConditionalMonitor refreshAdsTask = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean result = false;
            if (!Alaskaki.getSessionModel().isChatListAdsReady()) {
                Logger.debug("Refresh ChatList ads - refresh ads chat list, The chat list ads are not ready yet. Waiting...");
            } else if (!Alaskaki.getSessionModel().isChatListAdsEnabled()) {
                Logger.debug("Refresh ChatList ads - Chat list ads are not enable. Not going to refresh ChatList ads");
                result = true;
            } else if (Alaskaki.getUiModels().queryGroupConversations().isPending() || Alaskaki.getDataModel().getConversations().isPending()) {
                Logger.debug("Refresh ChatList ads - pre-fetch chatList ads: The conversation lists are not ready yet. Waiting...");
            } else {
                // A task that is still PENDING or RUNNING is left alone, so at most one task
                // started from this field is in flight.
                if (positionTask == null || positionTask.getStatus() == AsyncTask.Status.FINISHED) {
                    positionTask = new PositionAdsTask();
                    positionTask.execute(new Void[0]);
                } else {
                    Logger.debug("Position ChatList ads - positioning of chat list ads is already in progress.");
                }
                // The cleanup task's onPostExecute requests a new batch, so starting it here also
                // triggers a batch request with prefetch=true once cleanup completes.
                if (cacheTask == null || cacheTask.getStatus() == AsyncTask.Status.FINISHED) {
                    cacheTask = new ExpiredAdsCleanupTask();
                    cacheTask.execute(new Void[0]);
                    result = true;
                    return result;
                }
                Logger.debug("Refresh ChatList ads - A refresh for ChatListAds is already in progress.");
                result = true;
            }
            return result;
        }
    };
    /**
     * Started by requestPrefetch, for example when the cool-off ends. Like refreshAdsTask it
     * positions ads, but it skips cleanup and requests a prefetch batch directly.
     */
    public ConditionalMonitor prefetchAdsTask = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean result = false;
            if (!Alaskaki.getSessionModel().isChatListAdsReady()) {
                Logger.debug("Refresh ChatList ads - pre-fetch chatList ads: The chat list ads are not ready yet. Waiting...");
            } else if (!Alaskaki.getSessionModel().isChatListAdsEnabled()) {
                Logger.debug("Refresh ChatList ads - pre-fetch chatList ads: Chat list ads are not enabled. Not going to refresh ChatList ads");
                result = true;
            } else if (Alaskaki.getUiModels().queryGroupConversations().isPending() || Alaskaki.getDataModel().getConversations().isPending()) {
                Logger.debug("Refresh ChatList ads - pre-fetch chatList ads: The conversation lists are not ready yet. Waiting...");
            } else {
                if (positionTask == null || positionTask.getStatus() == AsyncTask.Status.FINISHED) {
                    positionTask = new PositionAdsTask();
                    positionTask.execute(new Void[0]);
                } else {
                    Logger.debug("Position ChatList ads - positioning of chat list ads is already in progress.");
                }
                ensureMediator();
                // A batch is requested only when ads are still enabled, the prefetcher is not in
                // cool-off and no earlier batch task is still running.
                if (Alaskaki.getSessionModel().isChatListAdsEnabled() && !Alaskaki.getSessionModel().prefetcher.coolOff.get().booleanValue() && (batchRequestTask == null || batchRequestTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    batchRequestTask = new AdsBatchRequestTask(true);
                    batchRequestTask.execute(new Void[0]);
                }
                result = true;
            }
            return result;
        }
    };
    /**
     * Same readiness checks as the other monitors, but it only requests a non-prefetch batch
     * (prefetch=false) and does not reposition ads.
     */
    public ConditionalMonitor fetchAdsTask = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean result = false;
            if (!Alaskaki.getSessionModel().isChatListAdsReady()) {
                Logger.debug("Refresh ChatList ads - fetch chatList ads: The chat list ads are not ready yet. Waiting...");
            } else if (!Alaskaki.getSessionModel().isChatListAdsEnabled()) {
                Logger.debug("Refresh ChatList ads - fetch chatList ads:  Chat list ads are not enabled. Not going to fetch ChatList ads");
                result = true;
            } else if (Alaskaki.getUiModels().queryGroupConversations().isPending() || Alaskaki.getDataModel().getConversations().isPending()) {
                Logger.debug("Refresh ChatList ads - fetch chatList ads: The conversation lists are not ready yet. Waiting...");
            } else {
                ensureMediator();
                if (Alaskaki.getSessionModel().isChatListAdsEnabled() && !Alaskaki.getSessionModel().prefetcher.coolOff.get().booleanValue() && (batchRequestTask == null || batchRequestTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    batchRequestTask = new AdsBatchRequestTask(false);
                    batchRequestTask.execute(new Void[0]);
                }
                result = true;
            }
            return result;
        }
    };

    /**
     * Position the chat list ads in the conversation list.
     */
    private final class PositionAdsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Always false here, so positionAds respects onChatListScreen when called from this task.
         */
        private boolean forceRefresh;

        private PositionAdsTask()
        {
            this.forceRefresh = false;
        }

        @Override
        protected final Void doInBackground(Void... params)
        {
            // Runs positionAds on the AsyncTask worker thread; its boolean result is discarded.
            positionAds(this.forceRefresh);
            return null;
        }
    }

    /**
     * Discards the cached client ads and afterwards requests a new batch of chat list ads.
     */
    private final class ExpiredAdsCleanupTask extends AsyncTask<Void, Void, Void> {

        /**
         * Emits a ClearExpiredAds event, then removes client ad records whose createdTime is more
         * than a day older than now.
         */
        @Override
        protected final Void doInBackground(Void... params) {
            Alaskaki.getSessionModel().fetchAds(new EventFactory.ClearExpiredAds());
            AdsModel sessionModel = Alaskaki.getSessionModel();
            // Records are collected first and removed in a second loop, so the items list is not
            // changed while it is being iterated.
            ArrayList<AdRecord> adsToDiscard = new ArrayList<>();
            long currentTime = System.currentTimeMillis();
            for (AdRecord adRecord : sessionModel.chatListAds.getItems()) {
                // 86400000 ms = one day
                if (adRecord.createdTime + 86400000L < currentTime) {
                    adsToDiscard.add(adRecord);
                }
            }
            for (AdRecord adRecord : adsToDiscard) {
                // Facebook native ads have their listeners detached and are destroyed before their
                // files are deleted and the record is dropped.
                if (adRecord.payload instanceof com.facebook.ads.NativeAd) {
                    com.facebook.ads.NativeAd facebookAd = (com.facebook.ads.NativeAd) adRecord.payload;
                    facebookAd.setAdListener(null);
                    facebookAd.setImpressionListener(null);
                    facebookAd.destroy();
                }
                AdsModel.deleteClientAdFiles(adRecord);
                sessionModel.chatListAds.remove(adRecord);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Void result)
        {
            // Runs on the main thread after cleanup; a cancelled task requests nothing.
            if (isCancelled()) {
                Logger.debug("Request ChatList Ads - not going to request batch of chatList ads.The PrefetchChatListAdsAsyncTask has been canceled");
                return;
            }
            if (Alaskaki.getSessionModel().isChatListAdsEnabled()) {
                ChatListAds.this.ensureMediator();
                // Ads enabled is checked twice, with ensureMediator in between, and the batch is
                // only started when no previous batch task is active.
                if (Alaskaki.getSessionModel().isChatListAdsEnabled() && !Alaskaki.getSessionModel().prefetcher.coolOff.get().booleanValue() && (batchRequestTask == null || batchRequestTask.getStatus() == Status.FINISHED)) {
                    batchRequestTask = new AdsBatchRequestTask(true);
                    batchRequestTask.execute(new Void[0]);
                    return;
                }
                return;
            }
            Logger.debug("Refresh ChatList ads - refresh ads chat list. The chat list ads are not enabled. Not going to request ChatListAds");
        }
    }

    /**
     * Computes how many ads are missing from the chat list in doInBackground, then asks the
     * mediator for that many in onPostExecute. The prefetch flag is forwarded to the mediator and
     * can be switched on during the computation.
     */
    private final class AdsBatchRequestTask extends AsyncTask<Void, Void, Integer> {
        private boolean prefetch;

        public AdsBatchRequestTask(boolean prefetch)
        {
            this.prefetch = prefetch;
        }

        @Override
        protected final Integer doInBackground(Void... voidArr)
        {
            int rendered_ads;
            Integer valueOf;
            Logger.debug("Request ChatList Ads - Run ChatListAdsBatchRequestAsyncTask prefetch=%b", Boolean.valueOf(this.prefetch));
            // This checks this class's own cool-off flag, not the prefetcher's; while it is set
            // the batch size is 0 and onPostExecute sends nothing.
            if (ChatListAds.this.coolOff.get().booleanValue()) {
                Logger.debug("Request ChatList Ads - not going to request batch of ads, the colloff is not expired");
                valueOf = Integer.valueOf(0);
            } else {
                // While the chat list is visible, ads beyond the allowed count are trimmed first,
                // using adUISettings values that default to chatFreq 4, minChatsRequired 1 and
                // firstChatListInsertPos 2.
                if (onChatListScreen && Alaskaki.getSessionModel().isChatListAdsReady()) {
                    JsonSetting chatListAdSettings = Alaskaki.getSessionModel().getGlobalSetting("adUISettings");
                    int chatFreq = chatListAdSettings.parseValue().optInt("chatFreq", 4);
                    int minChatsRequired = chatListAdSettings.parseValue().optInt("minChatsRequired", 1);
                    int firstChatListInsertPos = chatListAdSettings.parseValue().optInt("firstChatListInsertPos", 2);
                    int active_chats = Alaskaki.getDataModel().getActiveChatCount();
                    if (active_chats < minChatsRequired) {
                        // With too few active chats the limit is 0, so removeAds drops every
                        // rendered server ad and viewed client ad at an index above 0.
                        ChatListAds.removeAds(0);
                    } else {
                        if (Alaskaki.getDataModel().hasPinnedHeader()) {
                            firstChatListInsertPos++;
                        }
                        int maxChatListAds = 1;
                        if (active_chats >= (chatFreq + firstChatListInsertPos) - 1) {
                            // Both branches give 1. For example, chatFreq 4, first position 2 and
                            // 10 chats gives (10-2+1)/4 = 2, then 2+1 = 3, then min(1, 3) = 1.
                            maxChatListAds = Math.min(1, Math.max(0, ((active_chats - firstChatListInsertPos) + 1) / chatFreq) + 1);
                        }
                        ChatListAds.removeAds(maxChatListAds);
                    }
                }
                if (!Alaskaki.getSessionModel().isChatListAdsReady()) {
                    Logger.debug("Request ChatList Ads - not going to request batch of ads, the global ads parameters and lists are not ready");
                    valueOf = Integer.valueOf(0);
                } else if (Alaskaki.getSessionModel().isChatListAdsEnabled()) {
                    int chatFreq = Alaskaki.getSessionModel().getChatFrequency();
                    int minChatsRequired = Alaskaki.getSessionModel().getMinChatsRequired();
                    int active_chats = Alaskaki.getDataModel().getActiveChatCount();
                    if (active_chats < minChatsRequired) {
                        Logger.debug("Request ChatList Ads - not going to request batch of ad, the chat opened are less than %d", Integer.valueOf(minChatsRequired));
                        valueOf = Integer.valueOf(0);
                    } else {
                        Alaskaki.getSessionModel();
                        AdsModel.getMaxChatListAds();
                        int maxChatListAds = 1;
                        // Unlike the trimming step above, the first position here comes from the
                        // session model for the current chat count, and is bumped only when it is
                        // at most 1 and a pinned header exists.
                        int firstChatListInsertPos = Alaskaki.getSessionModel().getNextInsertPosition(active_chats);
                        if (firstChatListInsertPos <= 1 && Alaskaki.getDataModel().hasPinnedHeader()) {
                            firstChatListInsertPos++;
                        }
                        Logger.debug("Request ChatList Ads - chatFreq=%d, minChatsRequired=%d, maxChatListAds=%d, firstChatListInsertPos=%d, chats size= %d", Integer.valueOf(chatFreq), Integer.valueOf(minChatsRequired), Integer.valueOf(1), Integer.valueOf(firstChatListInsertPos), Integer.valueOf(active_chats));
                        if (active_chats >= (chatFreq + firstChatListInsertPos) - 1) {
                            maxChatListAds = Math.min(1, Math.max(0, ((active_chats - firstChatListInsertPos) + 1) / chatFreq) + 1);
                        }
                        ObservableList prefetchedChatListAds = Alaskaki.getSessionModel().getChatListAds();
                        Logger.debug("Request ChatList Ads - number of server ads is %d and clientAd = %d", Integer.valueOf(((List) prefetchedChatListAds.get()).size()), Integer.valueOf(Alaskaki.getSessionModel().chatListAds.getItems().size()));
                        valueOf = Integer.valueOf(0);
                        int clientAdsDeleteCount = 0;
                        // Counts server ads already sitting at an ordering index within the limit
                        // as valid, and counts the rendered ones among them separately in valueOf.
                        for (Promotion record : (List<Promotion>) (List) prefetchedChatListAds.get()) {
                            if (AdUtils.getOrderingIndex(record) <= maxChatListAds) {
                                Logger.debug("Request ChatList Ads - ready to be used ad %s with orderingIndex=%d", record.id, Long.valueOf(AdUtils.getOrderingIndex(record)));
                                if (record.rendered) {
                                    valueOf = Integer.valueOf(valueOf + 1);
                                }
                                clientAdsDeleteCount++;
                            }
                        }
                        // Client records at an insert position within the limit also count as
                        // valid, and the viewed ones also count as rendered.
                        for (AdRecord adRecord : Alaskaki.getSessionModel().chatListAds.getItems()) {
                            if (adRecord.insertPosition <= maxChatListAds) {
                                if (adRecord.viewed) {
                                    valueOf = Integer.valueOf(valueOf + 1);
                                }
                                clientAdsDeleteCount++;
                            }
                        }
                        // Despite its name, rendered_ads holds the number of missing slots: the
                        // slot limit minus the ads already placed within it.
                        rendered_ads = maxChatListAds - clientAdsDeleteCount;
                        Logger.debug("Request ChatList Ads - ChatListAdsBatchRequestAsyncTask: the number of ads missing from chat list: %d; valid rendered ads: %d", Integer.valueOf(rendered_ads), valueOf);
                        // When no slot is missing but some placed ads were rendered or viewed, the
                        // request turns into a prefetch of replacements. For example, with a limit
                        // of 1 and one rendered ad at index 1, the missing count is 1 - 1 = 0;
                        // adding the 1 rendered ad gives 1, and prefetch is set to true.
                        if (rendered_ads <= 0) {
                            if (valueOf > 0) {
                                rendered_ads += valueOf;
                                this.prefetch = true;
                                Logger.debug("Request ChatList Ads - rendered ads =%d. Prefetch.", valueOf);
                            }
                            if (rendered_ads <= 0) {
                                Logger.debug("Request ChatList Ads - not going to request batch of ads. The size of server ads: " + ((List) prefetchedChatListAds.get()).size() + "; client ads: " + Alaskaki.getSessionModel().chatListAds.getItems().size() + "; valid ads: " + clientAdsDeleteCount + "; rendered ads: " + valueOf + "; expected ads: " + maxChatListAds + "; missing ads: " + rendered_ads);
                            }
                        } else {
                            // When slots are missing, the rendered count is added only if this
                            // task was already a prefetch. For example, a limit of 1, no valid ads
                            // and prefetch=true with 0 rendered gives a batch of 1.
                            clientAdsDeleteCount = 0;
                            if (this.prefetch) {
                                clientAdsDeleteCount = valueOf;
                            }
                            rendered_ads += clientAdsDeleteCount;
                        }
                        valueOf = Integer.valueOf(rendered_ads);
                    }
                } else {
                    Logger.debug("Request ChatList Ads - not going to request batch of ad, ads are not allowed.");
                    valueOf = Integer.valueOf(0);
                }
            }
            return valueOf;
        }

        @Override
        protected final void onPostExecute(Integer batchSize)
        {
            // Runs on the main thread. It sends a request only for a positive batch size, only
            // while the prefetcher is not in cool-off, and only when a mediator exists.
            if (isCancelled()) {
                Logger.debug("Request ChatList Ads - not going to request batch of chatList ads.The ChatListAdsBatchRequestAsyncTask has been canceled");
            } else if (batchSize.intValue() > 0) {
                if (Alaskaki.getSessionModel().prefetcher.coolOff.get().booleanValue()) {
                    Logger.debug("Request ChatList Ads - not going to request batch of chatList ads. The ChatList ads are in cooloff mode");
                } else if (ChatListAds.this.mediator != null) {
                    ChatListAds.this.mediator.requestAd(batchSize.intValue(), this.prefetch);
                    Logger.info("Request ChatList Ads - request sent with batchSize=%d", batchSize);
                } else {
                    Logger.error("Request ChatList Ads - The request ads mediator should not be null; Not able to request ChatList ads.", new Object[0]);
                }
            }
        }
    }

    public ChatListAds(Context context) {
        this.onChatListScreen = false;
        // The cool-off flag starts false even if the stored expiry lies in the future; it becomes
        // true only once rescheduleCoolOffTimer runs.
        this.coolOff = new ObservableValue<>(Boolean.valueOf(false));
        // Bound to the main looper, so the cool-off runnable and anything it starts run on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.coolOffEnd = Alaskaki.getSetupConfig().getChatListCoolOffExpiry();
    }

    /**
     * Starts a new cool-off from now, using the chatListCoolOffInSec setting and falling back to
     * 600 seconds when the settings state is MAYBE. For example, a setting of 300 gives an end
     * time of now plus 300000 ms. The end time is persisted and the timer is rescheduled.
     */
    public final void startCoolOff() {
        long coolOffMillis;
        long currentTime = System.currentTimeMillis();
        JsonSetting adUISettings = Alaskaki.getSessionModel().getGlobalSetting("adUISettings");
        if (adUISettings.state == TriState.MAYBE) {
            Logger.warn("ChatList ads: The ads ui settings are not ready yet using the default cool off %d sec", Integer.valueOf(600));
            coolOffMillis = 600000L;
        } else {
            // The setting is in seconds and is converted to milliseconds here, defaulting to 600
            // when the key is absent.
            coolOffMillis = adUISettings.parseValue().optInt("chatListCoolOffInSec", 600) * 1000;
        }
        this.coolOffEnd = coolOffMillis + currentTime;
        Alaskaki.getSetupConfig().setChatListCoolOffExpiry(this.coolOffEnd);
        rescheduleCoolOffTimer();
    }

    /**
     * Despite its name, this starts refreshAdsTask (positioning plus cleanup), and does nothing if
     * that monitor is already running.
     */
    public final void prefetchAds() {
        Logger.debug("Prefetch chatlist ads");
        if (this.refreshAdsTask.running) {
            Logger.debug("A prefetch for ChatList ads is already in progress.");
        } else {
            this.refreshAdsTask.start();
        }
    }

    /**
     * Called when the cool-off ends; starts prefetchAdsTask unless it is already running.
     */
    final void requestPrefetch() {
        if (this.prefetchAdsTask.running) {
            Logger.debug("Prefetch ChatList ads - a request for pre-fetching ads already in progress");
        } else {
            this.prefetchAdsTask.start();
        }
    }

    /**
     * Places the next non-zero prefetched ad into the first free slot, or swaps it in for an
     * expired one. It returns true when an ad was handed to the session model, or when that ad is
     * the one positioned last time; otherwise it returns false. The caller's flag lets positioning
     * go ahead while the chat list is on screen.
     */
    public final boolean positionAds(boolean ignoreConversationListOnScreen) {
        if (!Alaskaki.getSessionModel().isChatListAdsReady()) {
            Logger.debug("Position ChatList Ads: the required global values are not ready yet.");
            return false;
        }
        if (!ignoreConversationListOnScreen && this.onChatListScreen) {
            Logger.debug("Position ChatList Ads: chat list is on screen so can't position right now.");
            return false;
        }
        int chatCount = Alaskaki.getDataModel().getActiveChatCount();
        // Cool-off is re-checked inside each loop below as well, because it can change from the
        // main thread while this runs in the background.
        if (Alaskaki.getSessionModel().prefetcher.coolOff.get().booleanValue()) {
            Logger.debug("Position ChatList ads: CoolOff period is not expired. Not going to insert Ads in ChatList");
            return false;
        }
        int minChatsRequired = Alaskaki.getSessionModel().getMinChatsRequired();
        int chatFreq = Alaskaki.getSessionModel().getChatFrequency();
        Alaskaki.getSessionModel();
        AdsModel.getMaxChatListAds();
        int firstChatListInsertPos = Alaskaki.getSessionModel().getFirstInsertPosition();
        // A pinned header takes a row, so a first position of 0 or 1 is pushed one row down.
        if (firstChatListInsertPos <= 1 && Alaskaki.getDataModel().hasPinnedHeader()) {
            firstChatListInsertPos++;
        }
        Logger.debug("Position ChatList ads: chatFreq=%d, minChatsRequired=%d, maxChatListAds=%d, firstChatListInsertPos=%d, chats size=%d", Integer.valueOf(chatFreq), Integer.valueOf(minChatsRequired), Integer.valueOf(1), Integer.valueOf(firstChatListInsertPos), Integer.valueOf(chatCount));
        if (chatCount < minChatsRequired) {
            Logger.debug("Position ChatList ads: The active chats are less then %d. Not going to insert Ads in ChatList.", Integer.valueOf(minChatsRequired));
            return false;
        }
        Promotion nextAd = AdUtils.selectNextNonZeroAd((List) Alaskaki.getSessionModel().getChatListAds().get());
        // If the next ad is the one already sent to positionChatListAd, nothing is repositioned
        // and true is returned.
        if (nextAd == null || !nextAd.id.equals(this.lastPositionedAdId)) {
            int maxChatListAds;
            if (chatCount >= (chatFreq + firstChatListInsertPos) - 1) {
                maxChatListAds = Math.min(1, Math.max(0, ((chatCount - firstChatListInsertPos) + 1) / chatFreq) + 1);
            } else {
                maxChatListAds = 1;
            }
            Logger.debug("Position ChatList ads: The max number of ads expected to be inserted in chats list: " + maxChatListAds);
            // Slot i (1-based) maps to index i-1, and every slot starts out free; the loops below
            // mark occupied slots false.
            boolean[] available_slots = new boolean[maxChatListAds];
            Arrays.fill(available_slots, true);
            // Converted to seconds, because expiryTime is compared against this value.
            long current_time = System.currentTimeMillis() / 1000;
            for (Promotion record : (List<Promotion>) (List) Alaskaki.getSessionModel().getChatListAds().get()) {
                long orderingIndex = AdUtils.getOrderingIndex(record);
                if (Alaskaki.getSessionModel().prefetcher.coolOff.get().booleanValue()) {
                    Logger.debug("Position ChatList ads: CoolOff period is not expired. Not going to check if is any missing ads in ChatList");
                    return false;
                }
                if (orderingIndex > 0 && orderingIndex <= ((long) maxChatListAds)) {
                    // An expired ad in a slot is replaced by the next prefetched ad at the same
                    // ordering index, and the method returns right away.
                    if (record.expiryTime < current_time && nextAd != null) {
                        AdUtils.deleteAd(record.id);
                        Alaskaki.getSessionModel().removePrepositionedAd(record.id);
                        Alaskaki.getSessionModel().positionChatListAd(nextAd, Long.toString(orderingIndex), this.onChatListScreen);
                        this.lastPositionedAdId = nextAd.id;
                        Logger.debug("Position ChatList ads - The ad %s is expired, wait to be swapped with ad %s", record.id, nextAd.id);
                        return true;
                    }
                    // An expired ad that was never rendered is deleted while the list is off
                    // screen, and its slot is left free for the search below.
                    if (record.expiryTime < current_time && !record.rendered && !this.onChatListScreen) {
                        Logger.debug("Position ChatList ads - The ad %s is expired and not rendered yet. And we are not on chat list screen. It is ok to remove the ad.", record.id);
                        AdUtils.deleteAd(record.id);
                        Alaskaki.getSessionModel().removePrepositionedAd(record.id);
                        continue;
                    }
                    if (record.expiryTime < current_time) {
                        Logger.debug("Position ChatList ads - The ad %s is expired, but there is no prefetched ad to be swapped with", record.id);
                    }
                    // An expired ad with no replacement still occupies its slot.
                    available_slots[(int) (orderingIndex - 1)] = false;
                }
            }
            for (AdRecord record : Alaskaki.getSessionModel().chatListAds.getItems()) {
                if (record.insertPosition > 0 && record.insertPosition <= ((long) maxChatListAds)) {
                    // Client ads also occupy slots by their insert position; positions outside
                    // 1..max are ignored, which keeps the array index in range.
                    available_slots[(int) record.insertPosition - 1] = false;
                }
            }
            for (int slot = 1; slot <= available_slots.length; slot++) {
                if (available_slots[slot - 1]) {
                    Logger.debug("Position ChatList ads - ChatListInsertAdsMonitor: Find an available orderingIndex at %d", Integer.valueOf(slot));
                    if (Alaskaki.getSessionModel().prefetcher.coolOff.get().booleanValue()) {
                        Logger.debug("Position ChatList ads: CoolOff period is not expired. Not going to position the ads in ChatList at orderingIndex %d", Integer.valueOf(slot));
                        return false;
                    }
                    // Always true inside this loop, because slot never exceeds the array length.
                    if (slot <= maxChatListAds) {
                        if (nextAd != null) {
                            Logger.debug("Position ChatList ads - ChatListInsertAdsMonitor: Set ordering index of ad %s to %d", nextAd.id, Integer.valueOf(slot));
                            Alaskaki.getSessionModel().positionChatListAd(nextAd, Long.toString((long) slot), this.onChatListScreen);
                            this.lastPositionedAdId = nextAd.id;
                            Logger.debug("Position ChatList ads - ChatListInsertAdsMonitor waiting for core to position ad %s.", nextAd.id);
                            return true;
                        }
                        // With no prefetched ad available, the slot is filled from the session's
                        // cached positioned ads; the search continues if that fails.
                        if (!Alaskaki.getSessionModel().insertPositionedAd((long) slot)) {
                            Logger.debug("Position ChatList ads - ChatListInsertAdsMonitor: No add find in cache to insert");
                        }
                    }
                }
            }
            return false;
        }
        Logger.debug("Position ChatList ads - ChatListInsertAdsMonitor: We are trying to position the same ad.");
        return true;
    }

    /**
     * Deletes ads placed beyond the given limit: rendered server ads with an ordering index above
     * the limit, and viewed client ads with an insert position above it. Nothing is done when
     * neither ordered list has entries; at a limit of 0 every such placed ad is removed.
     */
    static void removeAds(int maxChatListAds) {
        List<Promotion> serverOrderedList = AdUtils.getSortedAdsBefore((List) Alaskaki.getSessionModel().getChatListAds().get(), maxChatListAds);
        List<AdRecord> clientOrderedList = AdUtils.filterOrderedItems(Alaskaki.getSessionModel().chatListAds.getItems(), maxChatListAds);
        int total_client_ads = Alaskaki.getSessionModel().chatListAds.getItems().size();
        int ordered_server_client = serverOrderedList.size();
        int ordered_client_ads = clientOrderedList.size();
        Logger.debug("Remove chat list ads - remove chat list ads : Total server ads size list is %d; total client size list is %d; ordered server ads size %s; ordered clientAds size %d ", Integer.valueOf(((List) Alaskaki.getSessionModel().getChatListAds().get()).size()), Integer.valueOf(total_client_ads), Integer.valueOf(ordered_server_client), Integer.valueOf(ordered_client_ads));
        if (ordered_server_client + ordered_client_ads != 0) {
            ArrayList<String> adsToDelete = new ArrayList<>();
            for (Promotion record : (List<Promotion>) (List) Alaskaki.getSessionModel().getChatListAds().get()) {
                long orderingIndex = AdUtils.getOrderingIndex(record);
                if (record.rendered && orderingIndex > ((long) maxChatListAds)) {
                    Logger.debug(new StringBuilder("Remove chat list ads -  Added to delete vector ad=").append(record.id).append(" with orderingIndex:").append(AdUtils.getOrderingIndex(record)).toString());
                    adsToDelete.add(record.id);
                }
            }
            // Server ads are deleted in one call; client ads are then discarded one at a time
            // through the session model.
            AdUtils.deleteAds(adsToDelete);
            adsToDelete.clear();
            ArrayList<AdRecord> adsToDiscard = new ArrayList<>();
            for (AdRecord adRecord : clientOrderedList) {
                if (adRecord.viewed && adRecord.insertPosition > ((long) maxChatListAds)) {
                    adsToDiscard.add(adRecord);
                }
            }
            for (AdRecord adRecord : adsToDiscard) {
                Alaskaki.getSessionModel().discardClientAd(adRecord);
            }
        }
    }


    /**
     * Creates the chat-list mediator on first use; monitoring is started again on every call,
     * including when the mediator already exists.
     */
    public final void ensureMediator() {
        if (this.mediator == null) {
            this.mediator = new AdRequestMediator(this.context, null, null, 0L, AdRequestMediator.RequestMode.CHAT_LIST);
        }
        this.mediator.startMonitoring();
    }

    public final void rescheduleCoolOffTimer() {
        // Remaining cool-off in milliseconds; a value of 0 or less means the deadline has passed.
        long coolDelay = this.coolOffEnd - System.currentTimeMillis();
        if (coolDelay > 0) {
            // Any pending callback is removed first, so repeated calls leave only one timer
            // queued.
            this.handler.removeCallbacks(this.coolOffRunnable);
            this.handler.postDelayed(this.coolOffRunnable, coolDelay);
            this.coolOff.setValue(Boolean.valueOf(true));
            Logger.debug("ChatList ads - rescheduleCoolOffTimer  delay=%d", Long.valueOf(coolDelay));
            return;
        }
        // When the cool-off has expired, the timer and flag are cleared and a prefetch is
        // requested, so ads resume as soon as the cool-off ends.
        cancelCoolOffTimer();
        this.coolOff.setValue(Boolean.valueOf(false));
        requestPrefetch();
    }

    /**
     * Clears the timer and flag without requesting a prefetch, and without changing the stored
     * coolOffEnd.
     */
    public final void cancelCoolOffTimer() {
        this.handler.removeCallbacks(this.coolOffRunnable);
        this.coolOff.setValue(Boolean.valueOf(false));
    }
}
