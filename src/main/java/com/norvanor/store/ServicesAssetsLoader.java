/*
 * Keeps the store's list of services and their downloaded assets up to date. startLoading sends
 * cookie-tagged requests over the service-layer connection, and the two listeners turn the replies
 * into a services file path and the shop-front's new-content ids. startFetch hands the path to a
 * ServicesFetchTask, which parses the file off the main thread and fills pendingIcons and
 * pendingDetails. Its onPostExecute publishes the parsed content and starts assetMonitor, which
 * fetches those assets one at a time, gated by assetLoading. Details persist as a JSON array in
 * setup config, icons as files under the app data directory, and getServices builds a weakly held
 * DerivedList from the result or from a built-in fallback list.
 */
package com.norvanor.store;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import io.reactivex.Observable;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.d.text.DerivedList;
import com.norvanor.log.Logger;
import com.norvanor.nativeservice.ConsumerListener;
import com.norvanor.nativeservice.ServiceLayerMessage;
import com.norvanor.store.dataobjects.ContentTimestamps;
import com.norvanor.store.dataobjects.ProductType;
import com.norvanor.store.dataobjects.WebApp;
import com.norvanor.store.dataobjects.WebAppDetails;
import com.norvanor.store.dataobjects.WebAppLocation;
import com.norvanor.store.http.AppLinkDetailFetcher;
import com.norvanor.store.http.ResultCallback;
import com.norvanor.store.http.SubscriptionsDetailFetcher;
import com.norvanor.ui.base.LifecycleRegistry;
import com.norvanor.util.FileUtils;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.StreamUtils;
import com.norvanor.util.ThreadPools;
import com.norvanor.util.TlsUrlFetcher;
import com.norvanor.util.UrlFetcher;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.DanaWalletConfigFilter;
import com.google.common.base.Optional;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * pendingIcons, pendingDetails and savedDetails are cleared and refilled by
 * ServicesFetchTask.loadServices on its background thread, and they are also read and changed from
 * the listeners, the monitor and the fetch callbacks.
 */
public final class ServicesAssetsLoader {
    // Identifies the virtualGoodsContent responses that belong to this loader's requests.
    final String cookie = UUID.randomUUID().toString();
    /**
     * Used only by getServices, to filter the computed list when this config reports the user as
     * whitelisted.
     */
    final DanaWalletConfig walletHelper;
    /**
     * Maps item id to service for icons still to download. loadServices fills it, each loadIcon
     * callback removes its entry, and the monitor clears whatever could not be started.
     */
    final HashMap<String, WebApp> pendingIcons = new HashMap<>();
    /**
     * Maps item id to WEB or ADVANCED_WEB service whose invocation URL is not known locally. The
     * monitor fetches one entry per pass and removes it in either callback.
     */
    final HashMap<String, WebApp> pendingDetails = new HashMap<>();
    /**
     * Built once in the constructor and parsed anew by getServices whenever the fallback list is
     * needed.
     */
    final String defaultServicesJson;
    /**
     * Shared with the caller. Empty until a fetch task succeeds, and then it holds the parsed
     * services content that getServices and saveSplatState read.
     */
    final ObservableValue<Optional<ContentTimestamps>> servicesResult;
    /**
     * True while one icon or detail request is out. The monitor returns false while it is set, and
     * every fetch callback sets it back to false, so at most one request runs at a time.
     */
    final ObservableValue<Boolean> assetLoading = new ObservableValue<>(Boolean.valueOf(false));
    /**
     * Maps item id to a record holding id, invocationUrl, invocation, type and name. It is
     * restored in the constructor and written back whole by saveDetails after every change.
     */
    final HashMap<String, JSONObject> savedDetails = new HashMap<>();
    /**
     * Set by startLoading to block repeat requests. It is cleared when the fetch task finishes or
     * is cancelled, or when the services reply fails while no path is known.
     */
    boolean requestInProgress;
    /**
     * Handles the reply to sendServicesView and turns it into a services path, starting a fetch
     * when none could be started before.
     */
    private final ConsumerListener servicesListener = new ConsumerListener() {
        @Override
        public final void onMessage(ServiceLayerMessage message) {
            try {
                // The cookie check drops replies meant for other loaders. JSONObject.get throws
                // when a key is absent, so a payload without a cookie ends in the catch below.
                if ("virtualGoodsContent".equals(message.type)
                        && ServicesAssetsLoader.this.cookie.equals(message.payload.get("cookie"))) {
                    JSONObject parameters = message.payload;
                    if ("Services".equals(parameters.get("type"))) {
                        // The listener detaches on the first Services reply, so later replies are
                        // ignored until startLoading adds it again.
                        Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                        if ("Success".equals(parameters.get("result"))) {
                            String path = parameters.getString("path");
                            // An empty path counts as a failure only when no earlier path is
                            // known. With a stored path, the fetch that startLoading started from
                            // it keeps running.
                            if (path.isEmpty()) {
                                Logger.warn("%svirtualGoodsContent request for Services failed. The path of services is empty.", ServicesAssetsLoader.this.logPrefix);
                                if (TextUtils.isEmpty(ServicesAssetsLoader.this.servicesPath)) {
                                    ServicesAssetsLoader.this.loadFailed.setValue(Boolean.valueOf(true));
                                    ServicesAssetsLoader.this.requestInProgress = false;
                                    return;
                                }
                                return;
                            } else if (!path.equals(ServicesAssetsLoader.this.servicesPath)) {
                                if (TextUtils.isEmpty(ServicesAssetsLoader.this.servicesPath)) {
                                    ServicesAssetsLoader.this.startFetch(path);
                                }
                                ServicesAssetsLoader.this.servicesPath = path;
                                Alaskaki.getSetupConfig().setServicesPath(ServicesAssetsLoader.this.servicesPath);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            // A non-success result only flags a failure when there is no stored
                            // path to fall back on; otherwise the fetch from the stored path goes
                            // on.
                            if (TextUtils.isEmpty(ServicesAssetsLoader.this.servicesPath)) {
                                ServicesAssetsLoader.this.loadFailed.setValue(Boolean.valueOf(true));
                                ServicesAssetsLoader.this.requestInProgress = false;
                            }
                            Logger.warn("%svirtualGoodsContent request for Services failed. Result: %s", ServicesAssetsLoader.this.logPrefix, parameters.get("result"));
                        }
                    }
                }
            } catch (JSONException e) {
                // Also reached when the payload lacks the "cookie" or "path" key, because get and
                // getString throw on a missing key.
                Logger.error(e, "%sNot able to get virtualGoodsContent Services parameters", new Object[]{ServicesAssetsLoader.this.logPrefix});
            }
        }

        @Override
        public final void onClosed() {
        }
    };
    /**
     * The last services file path known to this loader. It is restored from setup config in the
     * constructor, replaced and persisted by servicesListener, and read by startLoading and
     * getServices.
     */
    String servicesPath;
    /**
     * Handles the reply to sendShopFrontView. It reads the referenced file and keeps the ids and
     * timestamp of new collections for saveSplatState.
     */
    private final ConsumerListener shopFrontListener = new ConsumerListener() {
        @Override
        public final void onMessage(ServiceLayerMessage message) {
            try {
                if ("virtualGoodsContent".equals(message.type)
                        && ServicesAssetsLoader.this.cookie.equals(message.payload.get("cookie"))) {
                    JSONObject parameters = message.payload;
                    if ("ShopFront".equals(parameters.get("type"))) {
                        Alaskaki.getDataModel().repository.connection.removeConsumer(this);
                        if ("Success".equals(parameters.get("result"))) {
                            // A file that cannot be read leaves newContentIds and newContentTs as
                            // they were.
                            JSONObject newCollectionsContent = FileUtils.readJsonFile(parameters.getString("path"));
                            if (newCollectionsContent == null) {
                                Logger.error("%svirtualGoodsContent request for ShopFront failed to get json from file.", ServicesAssetsLoader.this.logPrefix);
                                return;
                            }
                            JSONArray newContent = newCollectionsContent.optJSONArray("newContent");
                            if (newContent == null) {
                                Logger.debug("%sShopFront - missing the parameter newContent. No new service collections to splat", ServicesAssetsLoader.this.logPrefix);
                                return;
                            }
                            // A missing "newContentTs" gives 0.
                            long newContentTs = newCollectionsContent.optLong("newContentTs", 0);
                            Logger.debug("%sSuccessfully received ShopFront, newContentTs=%d, newContent=%s", ServicesAssetsLoader.this.logPrefix, Long.valueOf(newContentTs), newContent.toString());
                            HashSet<String> newContentIdsToSplat = new HashSet<>();
                            // Empty entries are skipped, and duplicate ids collapse because the
                            // target is a set.
                            for (int index = 0; index < newContent.length(); index++) {
                                String id = newContent.optString(index);
                                if (!id.isEmpty()) {
                                    newContentIdsToSplat.add(id);
                                }
                            }
                            // Both values are replaced whole and are only used when saveSplatState
                            // next runs.
                            ServicesAssetsLoader.this.newContentIds = newContentIdsToSplat;
                            ServicesAssetsLoader.this.newContentTs = newContentTs;
                            return;
                        }
                        // A failed ShopFront result also keeps the previous ids and timestamp.
                        Logger.warn("%svirtualGoodsContent request for ShopFront failed.", ServicesAssetsLoader.this.logPrefix);
                    }
                }
            } catch (JSONException e) {
                Logger.error(e, "%sFailed to get parameters from ShopFront", new Object[]{ServicesAssetsLoader.this.logPrefix});
            }
        }

        @Override
        public final void onClosed() {
        }
    };
    /**
     * Each isSatisfied pass starts at most one fetch and returns false to keep waiting, or true
     * once no work is left. All pending details are handled before any icon.
     */
    ConditionalMonitor assetMonitor = new ConditionalMonitor() {
        @Override
        public final boolean isSatisfied() throws ObservableException {
            Logger.debug("%sRun LoadServiceAssetsMonitor", ServicesAssetsLoader.this.logPrefix);
            // Waiting here while a request is out keeps fetches strictly one at a time.
            if (ServicesAssetsLoader.this.assetLoading.get().booleanValue()) {
                Logger.debug("%sLoad Service assets waiting to load asset", ServicesAssetsLoader.this.logPrefix);
                return false;
            }
            // Takes whichever entry the HashMap yields first; the order among pending services is
            // not defined.
            Iterator<WebApp> it = ServicesAssetsLoader.this.pendingDetails.values().iterator();
            if (it.hasNext()) {
                final WebApp app = it.next();
                Logger.debug("%sLoad details for service id= %s", ServicesAssetsLoader.this.logPrefix, app.getItemId());
                ResultCallback<WebAppDetails> callback = new ResultCallback<WebAppDetails>() {
                    @Override
                    public final void onResult(WebAppDetails details) {
                        Logger.debug("%sSuccessfully loaded details of service %s", ServicesAssetsLoader.this.logPrefix, details.toString());
                        // Storing the fetched URL persists it. Removing the id from
                        // "services_to_update" stops the next loadServices from queueing it again.
                        ServicesAssetsLoader.this.saveServiceDetails(app, details.invocationUrl);
                        ServicesAssetsLoader.this.pendingDetails.remove(app.getItemId());
                        StoreUtils.removeFromStringSet(Alaskaki.getDefaultPreferences(), app.getItemId(), "services_to_update");
                        ServicesAssetsLoader.this.assetLoading.setValue(Boolean.valueOf(false));
                    }

                    @Override
                    public final void onError(int errorCode) {
                        // On error the id leaves pendingDetails but stays in "services_to_update",
                        // so the next loadServices queues its details again.
                        Logger.error("%sDetails for service id=%s failed to load with errorCode=%d", ServicesAssetsLoader.this.logPrefix, app.getItemId(), Integer.valueOf(errorCode));
                        ServicesAssetsLoader.this.pendingDetails.remove(app.getItemId());
                        ServicesAssetsLoader.this.assetLoading.setValue(Boolean.valueOf(false));
                    }
                };
                // SUB services go to the subscriptions fetcher and every other type goes to the
                // app-link fetcher, both with the same callback.
                if (ProductType.SUB == ProductType.fromString(app.type)) {
                    String serviceId = app.getItemId();
                    SubscriptionsDetailFetcher subscriptionsDetailFetcher = ServicesAssetsLoader.this.subscriptionsFetcher;
                    subscriptionsDetailFetcher.fetch(serviceId, callback);
                } else {
                    String serviceId = app.getItemId();
                    AppLinkDetailFetcher appLinkDetailFetcher = ServicesAssetsLoader.this.appLinkFetcher;
                    appLinkDetailFetcher.fetch(serviceId, callback);
                }
                // Set after the request is issued, so later passes return false until a callback
                // clears it.
                ServicesAssetsLoader.this.assetLoading.setValue(Boolean.valueOf(true));
                return false;
            } else if (!ServicesAssetsLoader.this.servicesShown.get().booleanValue() || !ServicesAssetsLoader.this.defaultServicesShown.get().booleanValue()) {
                // loadIcon returns false when it cannot start a request (null service, empty or
                // malformed URL). The loop then tries the next entry, and returns at once after
                // the first request it does start.
                for (String serviceId : ServicesAssetsLoader.this.pendingIcons.keySet()) {
                    WebApp service = ServicesAssetsLoader.this.pendingIcons.get(serviceId);
                    if (ServicesAssetsLoader.this.loadIcon(service)) {
                        ServicesAssetsLoader.this.assetLoading.setValue(Boolean.valueOf(true));
                        return false;
                    }
                }
                // Reaching here means no details are pending and no remaining icon could be
                // started, so both maps are emptied and the monitor ends.
                ServicesAssetsLoader.this.pendingIcons.clear();
                ServicesAssetsLoader.this.pendingDetails.clear();
                Logger.debug("%sFinish loading the details and icons of services. The details saved are %s", ServicesAssetsLoader.this.logPrefix, Alaskaki.getSetupConfig().getServicesDetails());
                return true;
            } else {
                // While both lists are on screen the monitor keeps returning false and changes
                // nothing.
                Logger.debug("%sThe services are shown, wait to update missing services assets later", ServicesAssetsLoader.this.logPrefix);
                return false;
            }
        }
    };
    /**
     * Timestamp of the shop-front's new content, 0 when missing, passed to
     * StoreUtils.saveCollectionsToSplat.
     */
    long newContentTs;
    /**
     * Created in the constructor with HIGH priority and passed to every icon FetchTask.
     */
    private final UrlFetcher iconLoader;
    /**
     * Held weakly, so once callers drop the list, getServices builds a new one. refresh and
     * onServicesShownChanged act only while it is still alive.
     */
    private WeakReference<DerivedList<WebAppLocation>> servicesRef = new WeakReference<>(null);
    AppLinkDetailFetcher appLinkFetcher;
    /**
     * The current fetch task, or null after it ends or is cancelled. isFetching checks its status.
     */
    ServicesFetchTask fetchTask;
    /**
     * True after a failed or cancelled load. It lets startLoading run again despite busy flags,
     * and makes getServices show the fallback list when there is no result.
     */
    ObservableValue<Boolean> loadFailed = new ObservableValue<>(Boolean.valueOf(false));
    /**
     * Ids of new collections from the last successful ShopFront reply.
     */
    HashSet<String> newContentIds = new HashSet<>();
    final String logPrefix;
    SubscriptionsDetailFetcher subscriptionsFetcher;
    /**
     * Set by onServicesShownChanged. While true, loadServices skips pruning saved details.
     */
    ObservableValue<Boolean> servicesShown = new ObservableValue<>(Boolean.valueOf(false));
    /**
     * Set true by getServices when it shows the fallback list with no known path, and reset when
     * services are hidden.
     */
    ObservableValue<Boolean> defaultServicesShown = new ObservableValue<>(Boolean.valueOf(false));

    /**
     * doInBackground parses the services file off the main thread. onPostExecute and onCancelled
     * then publish the result or the failure and release the request flags.
     */
    private final class ServicesFetchTask extends AsyncTask<String, Void, ContentTimestamps> {
        private ServicesFetchTask() {
        }

        @Override
        protected final ContentTimestamps doInBackground(String... paths) {
            return loadServices(paths);
        }

        @Override
        protected final void onPostExecute(ContentTimestamps result) {
            // Null stands for every failure inside loadServices: missing path, empty path or
            // unreadable file.
            if (result == null) {
                ServicesAssetsLoader.this.loadFailed.setValue(Boolean.valueOf(true));
                ServicesAssetsLoader.this.requestInProgress = false;
                ServicesAssetsLoader.this.fetchTask = null;
                return;
            }
            // The result is non-null here, so fromNullable always yields a present Optional.
            ServicesAssetsLoader.this.servicesResult.setValue(Optional.fromNullable(result));
            // The monitor is started only when there is work. assetLoading is reset first so a
            // stale true does not block its first pass.
            if (ServicesAssetsLoader.this.pendingIcons.size() > 0 || ServicesAssetsLoader.this.pendingDetails.size() > 0) {
                Logger.debug("%sLoad the assets of services", ServicesAssetsLoader.this.logPrefix);
                ServicesAssetsLoader.this.assetLoading.setValue(Boolean.valueOf(false));
                ServicesAssetsLoader.this.assetMonitor.start();
            } else {
                Logger.debug("%sNo asset to load. All icons and details are loaded for the services", ServicesAssetsLoader.this.logPrefix);
            }
            // Clearing these allows the next startLoading to send fresh requests.
            ServicesAssetsLoader.this.loadFailed.setValue(Boolean.valueOf(false));
            ServicesAssetsLoader.this.requestInProgress = false;
            ServicesAssetsLoader.this.fetchTask = null;
        }

        @Override
        protected final void onCancelled(ContentTimestamps result) {
            Logger.debug("%sGet services task canceled", ServicesAssetsLoader.this.logPrefix);
            // A cancelled load counts as failed, so the next startLoading proceeds whatever the
            // other flags say.
            ServicesAssetsLoader.this.loadFailed.setValue(Boolean.valueOf(true));
            ServicesAssetsLoader.this.requestInProgress = false;
            ServicesAssetsLoader.this.fetchTask = null;
        }

        /**
         * Works out, for each listed service, whether its icon and details must be fetched,
         * updates the persisted work sets and prunes saved details of services no longer listed.
         */
        private ContentTimestamps loadServices(String... paths) {
            if (paths == null || paths.length == 0) {
                Logger.error("%sFailed to load services. Missing path", ServicesAssetsLoader.this.logPrefix);
                return null;
            }
            // Only the first path is read; any further arguments are ignored.
            String path = paths[0];
            if (TextUtils.isEmpty(path)) {
                Logger.error("%sThe services path should not be empty, failed to update services", ServicesAssetsLoader.this.logPrefix);
                return null;
            }
            JSONObject servicesJson = FileUtils.readJsonFile(path);
            if (servicesJson == null) {
                Logger.error("%sFailed to load services from path=%s", ServicesAssetsLoader.this.logPrefix, path);
                return null;
            }
            Logger.info("%sServices json is %s", ServicesAssetsLoader.this.logPrefix, servicesJson);
            ContentTimestamps timestamps = new ContentTimestamps().parseFields(servicesJson);
            SharedPreferences prefs = Alaskaki.getDefaultPreferences();
            SharedPreferences.Editor editLocalSettings = prefs.edit();
            long timeUpdated = timestamps.updatedContentTs;
            long savedTimeUpdated = prefs.getLong("services_content_updated_time", 0);
            // Content counts as updated whenever the stored updatedContentTs differs. On the first
            // run the stored value is 0, so any nonzero timestamp counts.
            boolean contentUpdated = timeUpdated != savedTimeUpdated;
            HashSet<String> serviceIdsNeedToUpdate = new HashSet<>();
            HashSet<String> servicesIconNeedToUpdate = new HashSet<>();
            // Both maps are rebuilt from scratch for this list.
            ServicesAssetsLoader.this.pendingIcons.clear();
            ServicesAssetsLoader.this.pendingDetails.clear();
            Logger.info("%sServices size is %d", ServicesAssetsLoader.this.logPrefix, Integer.valueOf(timestamps.getVirtualGoods().size()));
            for (WebApp service : timestamps.getVirtualGoods()) {
                Logger.info("%sService is : %s", ServicesAssetsLoader.this.logPrefix, service.toString());
                // A missing or unparseable timeUpdated stays 0, so that service is never refreshed
                // by timestamp alone.
                long serviceTimeUpdated = 0;
                if (!TextUtils.isEmpty(service.timeUpdated)) {
                    try {
                        serviceTimeUpdated = Long.parseLong(service.timeUpdated);
                    } catch (NumberFormatException ex) {
                        Logger.error("%sWrong format for timeUpdated of the service %s", ServicesAssetsLoader.this.logPrefix, service.toString());
                    }
                }
                // Example: stored 100, content 200. A service with timeUpdated 150 is refreshed,
                // one with 90 or 0 is not, and with unchanged content none is.
                boolean updateService = contentUpdated && serviceTimeUpdated != 0 && serviceTimeUpdated > savedTimeUpdated;
                // An icon is also queued when it is still listed in the persisted set from an
                // earlier, unfinished round.
                if (updateService || StoreUtils.isInStringSet(prefs, service.getItemId(), "services_icons_to_update")) {
                    Logger.debug("%sThe icon for the service %s needs to be %s", ServicesAssetsLoader.this.logPrefix, service.displayName, updateService ? "refreshed" : "loaded");
                    ServicesAssetsLoader.this.pendingIcons.put(service.getItemId(), service);
                    servicesIconNeedToUpdate.add(service.getItemId());
                } else if (!ServicesAssetsLoader.this.savedIconExists(service)) {
                    Logger.debug("%sThe icon for the service %s needs to be %s", ServicesAssetsLoader.this.logPrefix, service.displayName, updateService ? "refreshed" : "loaded");
                    ServicesAssetsLoader.this.pendingIcons.put(service.getItemId(), service);
                    servicesIconNeedToUpdate.add(service.getItemId());
                }
                ProductType type = ProductType.fromString(service.type);
                // Details are tracked only for WEB and ADVANCED_WEB services; other types never
                // enter pendingDetails here.
                if (ProductType.WEB == type || ProductType.ADVANCED_WEB == type) {
                    if (!TextUtils.isEmpty(service.invocationUrl)) {
                        // A URL carried in the services file is saved directly, with no network
                        // request.
                        ServicesAssetsLoader.this.saveServiceDetails(service, service.invocationUrl);
                    } else if (!updateService && !StoreUtils.isInStringSet(prefs, service.getItemId(), "services_to_update") && ServicesAssetsLoader.this.hasSavedInvocationUrl(service)) {
                        // Re-save details stored without a type so they get the complete format
                        JSONObject serviceFromSavedDetails = ServicesAssetsLoader.this.savedDetails.get(service.getItemId());
                        // Saved records without a type are rewritten with the current fields and
                        // their stored URL.
                        if (serviceFromSavedDetails.optString("type").isEmpty()) {
                            ServicesAssetsLoader.this.saveServiceDetails(service, serviceFromSavedDetails.optString("invocationUrl"));
                        }
                    } else {
                        Logger.debug("%sThe details for service %s needs to be %s", ServicesAssetsLoader.this.logPrefix, service.displayName, updateService ? "refreshed" : "loaded");
                        ServicesAssetsLoader.this.pendingDetails.put(service.getItemId(), service);
                        serviceIdsNeedToUpdate.add(service.getItemId());
                    }
                }
            }
            // The persisted sets are replaced only when the content timestamp changed. Otherwise
            // the sets from the earlier run stay, minus the entries that callbacks have already
            // removed.
            if (contentUpdated) {
                editLocalSettings.putStringSet("services_to_update", serviceIdsNeedToUpdate);
                editLocalSettings.putStringSet("services_icons_to_update", servicesIconNeedToUpdate);
                editLocalSettings.putLong("services_content_updated_time", timeUpdated);
                editLocalSettings.apply();
            }
            // Pruning is skipped while services are shown, so details of services on screen stay
            // available.
            if (ServicesAssetsLoader.this.servicesShown.get().booleanValue()) {
                Logger.debug("%sServices are shown, not going to clear details of removed services", ServicesAssetsLoader.this.logPrefix);
                return timestamps;
            }
            // Collects saved ids that are absent from the current list. They are removed in a
            // second loop because removing from savedDetails while iterating its keySet would
            // throw ConcurrentModificationException.
            ArrayList<String> deleteList = new ArrayList<>();
            for (String key : ServicesAssetsLoader.this.savedDetails.keySet()) {
                boolean needToDelete = true;
                Iterator<WebApp> it = timestamps.getVirtualGoods().iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (key.equals(it.next().getItemId())) {
                            needToDelete = false;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (needToDelete) {
                    deleteList.add(key);
                }
            }
            Iterator<String> it = deleteList.iterator();
            while (it.hasNext()) {
                ServicesAssetsLoader.this.savedDetails.remove(it.next());
            }
            // Persists the map even when nothing was removed.
            ServicesAssetsLoader.this.saveDetails();
            return timestamps;
        }
    }

    /**
     * Restores saved details and the services path so the first load can reuse them, and builds
     * the fallback list from string resources.
     */
    public ServicesAssetsLoader(ObservableValue<Optional<ContentTimestamps>> servicesResult, LifecycleRegistry lifecycleRegistry, Activity activity, SubscriptionsDetailFetcher subscriptionsFetcher, AppLinkDetailFetcher appLinkFetcher, DanaWalletConfig walletHelper) {
        this.walletHelper = walletHelper;
        this.servicesResult = servicesResult;
        this.subscriptionsFetcher = subscriptionsFetcher;
        this.appLinkFetcher = appLinkFetcher;
        this.iconLoader = new TlsUrlFetcher(activity, lifecycleRegistry, UrlFetcher.Priority.HIGH);
        this.logPrefix = "Services Assets Loader: ";
        // Restores saved details. A parse error partway through keeps the entries read before it.
        String jsonString = Alaskaki.getSetupConfig().getServicesDetails();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONArray savedSourceArray = new JSONArray(jsonString);
                for (int index = 0; index < savedSourceArray.length(); index++) {
                    JSONObject sourceJson = savedSourceArray.getJSONObject(index);
                    this.savedDetails.put(sourceJson.getString("id"), sourceJson);
                }
                Logger.debug("%sThe saved details are %s", this.logPrefix, savedSourceArray.toString());
            } catch (JSONException ex) {
                Logger.error(ex, "%sFailed to restore the services details from setting", new Object[]{this.logPrefix});
            }
        } else {
            Logger.debug("%sNo service details saved", this.logPrefix);
        }
        // Fallback services list used when the services content is unavailable
        this.defaultServicesJson = String.format("{id:\"bbm_services\",newContentTs: \"0\",updatedContentTs: \"0\",virtualGoods:[{id:\"%s\",\"iconUrl\":\"\",\"listIconUrl\":\"\",type:\"STK\",name:\"%s\"},{id:\"%s\",\"iconUrl\":\"\",\"listIconUrl\":\"\",type:\"COL\",name:\"%s\"},{id:\"%s\",\"iconUrl\":\"\",\"listIconUrl\":\"\",type:\"COL\",name:\"%s\"},{id:\"%s\",\"iconUrl\":\"\",\"listIconUrl\":\"\",type:\"WEB\",name:\"%s\",\"invocationUrl\":\"https://messenger.example/upgrade\"}]}", new Object[]{"stickerpacks", activity.getString(R.string.service_name_sticker_pack), "bbm_subscriptions", activity.getString(R.string.service_name_subscriptions), "bbmtoppicks", activity.getString(R.string.service_name_top_picks), "channelsmain", activity.getString(R.string.channels)});
        // A restored path lets startLoading start a fetch at once instead of waiting for the
        // services reply.
        this.servicesPath = Alaskaki.getSetupConfig().getServicesPath();
    }

    /**
     * Hiding services resets defaultServicesShown. Showing them refreshes the live list, if any,
     * before listeners of servicesShown are notified.
     */
    public final void onServicesShownChanged(boolean shown) {
        this.servicesShown.setValue(Boolean.valueOf(shown));
        if (!shown) {
            this.defaultServicesShown.setValue(Boolean.valueOf(false));
        } else if (this.servicesRef.get() != null) {
            this.servicesRef.get().computed.refresh();
        }
        this.servicesShown.notifyListeners();
    }

    public final void startLoading() {
        Logger.debug("%sStart loading services", this.logPrefix);
        // Proceeds if the last load failed, or if no request, fetch, monitor or asset download is
        // active. Example: a fetch is running and nothing has failed, so the call is ignored.
        if (this.loadFailed.get().booleanValue() || (!this.requestInProgress && !isFetching() && !this.assetMonitor.running && !this.assetLoading.get().booleanValue())) {
            this.requestInProgress = true;
            this.pendingDetails.clear();
            this.pendingIcons.clear();
            // The monitor can be running here only after a failure, and it is stopped so stale
            // pending entries are not fetched.
            if (this.assetMonitor.running) {
                this.assetMonitor.stop();
                this.assetLoading.setValue(Boolean.valueOf(false));
            }
            // Each listener is registered before its request is sent so the reply cannot arrive
            // unheard.
            Alaskaki.getDataModel().repository.connection.addConsumer(this.shopFrontListener);
            Alaskaki.getDataModel().sendShopFrontView(this.cookie);
            Alaskaki.getDataModel().repository.connection.addConsumer(this.servicesListener);
            Alaskaki.getDataModel().sendServicesView(this.cookie);
            // With no path yet, servicesListener starts the fetch once a reply brings one.
            if (TextUtils.isEmpty(this.servicesPath)) {
                Logger.debug("%sServices path not set yet. Wait for services response to start WebServicesAsyncTask", this.logPrefix);
                return;
            } else {
                startFetch(this.servicesPath);
                return;
            }
        }
        Logger.debug("%sA request to load bbm services is in progress; ignore loading services assets request", this.logPrefix);
    }

    /**
     * Keeps a single task: a still-running one is cancelled before it is replaced.
     */
    final void startFetch(String path) {
        if (isFetching()) {
            this.fetchTask.cancel(true);
        }
        this.fetchTask = new ServicesFetchTask();
        this.fetchTask.execute(new String[]{path});
    }

    /**
     * A task that is pending or running counts as fetching.
     */
    private boolean isFetching() {
        return this.fetchTask != null && this.fetchTask.getStatus() != AsyncTask.Status.FINISHED;
    }

    /**
     * Rebuilds the persisted splat sets when the content's newContentTs differs from the stored
     * one. Called on every list computation, it then always hands the shop-front collections to
     * StoreUtils.
     */
    public final void saveSplatState() {
        Logger.debug("%sDo service splat", this.logPrefix);
        if (this.servicesResult.get().isPresent()) {
            ContentTimestamps newContent = this.servicesResult.get().get();
            SharedPreferences preferences = Alaskaki.getDefaultPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            long localContentTimestamp = preferences.getLong("services_content_time", 0);
            long newContentTimestamp = newContent.newContentTs;
            // A timestamp of 0 means the content has none, so it never counts as new.
            boolean isNewContentTimestamp = (newContentTimestamp == 0 || localContentTimestamp == newContentTimestamp) ? false : true;
            if (isNewContentTimestamp) {
                // Old sets and cleared flags are removed before new sets are computed.
                editor.remove("stickers_to_splat");
                editor.remove("apps_to_splat");
                editor.remove("stickers_splat_cleared");
                editor.remove("apps_splat_cleared");
                HashSet<String> stickerPacksToSplat = new HashSet<>();
                HashSet<String> appsToSplat = new HashSet<>();
                for (WebApp service : newContent.getVirtualGoods()) {
                    switch (ProductType.fromString(service.type)) {
                        case WEB:
                        case ADVANCED_WEB:
                            // A web service is kept if it was already in the persisted
                            // "services_to_splat" set or was published after the stored content
                            // time. Example: stored 100 and timePublished 150 means it is added.
                            if (StoreUtils.isInStringSet(preferences, service.getItemId(), "services_to_splat") || service.timePublished > localContentTimestamp) {
                                stickerPacksToSplat.add(service.getItemId());
                                break;
                            } else {
                                break;
                            }
                        case APP:
                        case SUB:
                            // APP and SUB services are chosen by publish time only.
                            if (service.timePublished > localContentTimestamp) {
                                appsToSplat.add(service.getItemId());
                                break;
                            } else {
                                break;
                            }
                        default:
                            break;
                    }
                }
                // Written under "services_to_splat", the same key read at the web-service check,
                // so web entries carry over into later content changes.
                editor.putStringSet("services_to_splat", stickerPacksToSplat);
                editor.putStringSet("apps_to_splat", appsToSplat);
            }
            // Records the new content time and keeps the previous one as
            // "services_current_splat_time".
            if (!(newContentTimestamp == 0 || localContentTimestamp == newContentTimestamp)) {
                editor.putLong("services_content_time", newContentTimestamp);
                editor.putLong("services_current_splat_time", localContentTimestamp);
                isNewContentTimestamp = true;
            }
            // The editor is applied only when a new timestamp was found.
            if (isNewContentTimestamp) {
                editor.apply();
            }
        }
        // Runs even when no services result is present.
        StoreUtils.saveCollectionsToSplat(this.newContentIds, this.newContentTs);
    }

    /**
     * Returns the live list while it is still referenced, or builds a new one whose compute reads
     * the current state of this loader.
     */
    public final DerivedList<WebAppLocation> getServices() {
        DerivedList<WebAppLocation> services = this.servicesRef.get();
        if (services == null) {
            services = new DerivedList<WebAppLocation>() {
                @Override
                protected final List<WebAppLocation> compute() throws ObservableException {
                    List<WebAppLocation> result = new ArrayList<>();
                    Alaskaki.getAppModel();
                    // Until channelsState exists, the list stays empty.
                    if (Alaskaki.getDataModel().channelsState.get() == null) {
                        Logger.info("%sWaiting for channelsState to exist. Returning empty services list", ServicesAssetsLoader.this.logPrefix);
                    } else {
                        Logger.debug("%sCompute serviceItem list ", ServicesAssetsLoader.this.logPrefix);
                        ContentTimestamps content = null;
                        Optional<ContentTimestamps> servicesResultLocal = ServicesAssetsLoader.this.servicesResult.get();
                        // The fallback list is used when it is already shown, when loading failed
                        // with no result, or when the result has zero services. Example: a failed
                        // load with no result gives the fallback; a result with five services is
                        // used as is.
                        if (ServicesAssetsLoader.this.defaultServicesShown.get().booleanValue() || ((ServicesAssetsLoader.this.loadFailed.get().booleanValue() && !servicesResultLocal.isPresent()) || (servicesResultLocal.isPresent() && servicesResultLocal.get().getVirtualGoods() != null && servicesResultLocal.get().getVirtualGoods().size() == 0))) {
                            try {
                                // The fallback is marked as shown only when no path is known and
                                // services are on screen.
                                if (TextUtils.isEmpty(ServicesAssetsLoader.this.servicesPath) && ServicesAssetsLoader.this.servicesShown.get().booleanValue() && !ServicesAssetsLoader.this.defaultServicesShown.get().booleanValue()) {
                                    ServicesAssetsLoader.this.defaultServicesShown.setValue(Boolean.valueOf(true));
                                }
                                content = new ContentTimestamps().parseFields(new JSONObject(ServicesAssetsLoader.this.defaultServicesJson));
                            } catch (JSONException exception) {
                                Logger.error(exception, "%sFailed to create the default services list", ServicesAssetsLoader.this.logPrefix);
                                return result;
                            }
                        } else if (servicesResultLocal.isPresent()) {
                            content = servicesResultLocal.get();
                        }
                        if (content != null) {
                            for (WebApp service : content.getVirtualGoods()) {
                                String invocationUrl = service.invocationUrl;
                                // Without an inline URL, the one from saved details is used, which
                                // may be null.
                                if (TextUtils.isEmpty(invocationUrl)) {
                                    invocationUrl = ServicesAssetsLoader.this.getInvocationUrl(service.getItemId());
                                }
                                String iconPath = ServicesAssetsLoader.this.getIconPath(service);
                                ProductType type = ProductType.fromString(service.type);
                                // Services of unknown type are left out.
                                if (ProductType.UNSPECIFIED == type) {
                                    Logger.warn("%sUnexpected service type; skipping service %s", ServicesAssetsLoader.this.logPrefix, service.displayName);
                                    continue;
                                }
                                if (ProductType.WEB == type || ProductType.ADVANCED_WEB == type) {
                                    if (TextUtils.isEmpty(invocationUrl)) {
                                        Logger.warn("%sMissing invocation url; skipping service %s", ServicesAssetsLoader.this.logPrefix, service.displayName);
                                        continue;
                                    } else if ("channelsmain".equals(service.getItemId()) && !Alaskaki.getDataModel().isChannelAllowed()) {
                                        Logger.info("%sSkipping Channels service because Channels is not allowed or blocked", ServicesAssetsLoader.this.logPrefix);
                                        continue;
                                    }
                                }
                                // Fixed services are listed without an icon; all others need a
                                // downloaded icon file.
                                if (ServicesAssetsLoader.isFixedService(service.getItemId()) || !TextUtils.isEmpty(iconPath)) {
                                    result.add(new WebAppLocation(service, iconPath, invocationUrl));
                                } else {
                                    Logger.warn("%sMissing icon; skipping service %s", ServicesAssetsLoader.this.logPrefix, service.displayName);
                                }
                            }
                        }
                        // Splat state is refreshed on each compute, after the list is built.
                        ServicesAssetsLoader.this.saveSplatState();
                        DanaWalletConfig danaWalletConfig = ServicesAssetsLoader.this.walletHelper;
                        // Whitelisted users get services removed through DanaWalletConfigFilter,
                        // using comma-split ids from the "bbm_dana_exclude_service_ids" flag.
                        // blockingGet keeps the filtering synchronous inside compute.
                        if (danaWalletConfig.isWhitelisted()) {
                            List<String> excludedIdsSplit = danaWalletConfig.featureFlags.getStringList("bbm_dana_exclude_service_ids", ",");
                            result = (List) Observable.fromIterable(result).filter(new DanaWalletConfigFilter(danaWalletConfig, excludedIdsSplit)).toList().blockingGet();
                        }
                    }
                    return result;
                }
            };
            // Only a weak reference is kept, so the caller must hold the list to keep it alive.
            this.servicesRef = new WeakReference<>(services);
        }
        return services;
    }

    /**
     * Writes every saved record as one JSON array in HashMap order, replacing the whole stored
     * value.
     */
    final void saveDetails() {
        JSONArray detailsToSend = new JSONArray();
        for (JSONObject jObj : this.savedDetails.values()) {
            detailsToSend.put(jObj);
        }
        Logger.debug("%sSave to Settings the following details: %s", this.logPrefix, detailsToSend.toString());
        Alaskaki.getSetupConfig().setServicesDetails(detailsToSend.toString());
    }

    /**
     * Returns true once an async download has started. When it cannot start, it returns false and
     * clears assetLoading itself, since no callback will do so.
     */
    public final boolean loadIcon(final WebApp service) {
        if (service == null) {
            Logger.error("%sThe service should not be null. Failed to load service icon", this.logPrefix);
            this.assetLoading.setValue(Boolean.valueOf(false));
            return false;
        }
        Logger.debug("%s Load icon for service %s", this.logPrefix, service.displayName);
        if (TextUtils.isEmpty(service.iconUrl)) {
            Logger.error("%sThe icon URL should not be empty %s", this.logPrefix, service.displayName);
            this.assetLoading.setValue(Boolean.valueOf(false));
            return false;
        }
        try {
            final URL url = new URL(service.iconUrl);
            UrlFetcher.FetchTask task = new UrlFetcher.FetchTask(this.iconLoader, url, new UrlFetcher.FetchCallback() {
                @Override
                public final void onSuccess(byte[] body) {
                    try {
                        // A save failure is only logged. The entry still leaves pendingIcons and
                        // the persisted set, and savedIconExists queues it again on the next load
                        // if the file is missing.
                        ServicesAssetsLoader.this.saveIcon(service.getItemId(), body, url.toString());
                    } catch (IOException e) {
                        Logger.error(e, "%sFailed to save icon for service %s by IOE", ServicesAssetsLoader.this.logPrefix, service.displayName);
                    } catch (OutOfMemoryError oome) {
                        Logger.error(oome, "%sFailed to save icon for service %s by OOM", ServicesAssetsLoader.this.logPrefix, service.displayName);
                        Alaskaki.getEventTracker().incrementOutOfMemory();
                    }
                    ServicesAssetsLoader.this.pendingIcons.remove(service.getItemId());
                    StoreUtils.removeFromStringSet(Alaskaki.getDefaultPreferences(), service.getItemId(), "services_icons_to_update");
                    ServicesAssetsLoader.this.assetLoading.setValue(Boolean.valueOf(false));
                }

                @Override
                public final void onError(Exception iox) {
                    // On a download error the id stays in "services_icons_to_update", so the next
                    // loadServices queues the icon again.
                    Logger.error(iox, "%sFailed to save icon for service %s", ServicesAssetsLoader.this.logPrefix, service.displayName);
                    ServicesAssetsLoader.this.pendingIcons.remove(service.getItemId());
                    ServicesAssetsLoader.this.assetLoading.setValue(Boolean.valueOf(false));
                }
            });
            // The download runs on ThreadPools.EXECUTOR, and its callbacks update pendingIcons and
            // assetLoading.
            task.executeOnExecutor(ThreadPools.EXECUTOR, new Void[0]);
            return true;
        } catch (MalformedURLException e) {
            Logger.error(e, "%sBad icon URL for service %s", this.logPrefix, service.displayName);
            this.assetLoading.setValue(Boolean.valueOf(false));
            return false;
        }
    }

    /**
     * Writes the icon to the service's images folder under the last URL segment, which is the name
     * getIconPath and savedIconExists look up. Example: ".../a/logo.png" becomes
     * images/<id>/logo.png. Returns the absolute path, or null when the folder is unavailable.
     */
    final String saveIcon(String serviceId, byte[] body, String iconUrl) throws IOException, OutOfMemoryError {
        File iconsDir = getAssetsDir("images", serviceId);
        if (iconsDir == null) {
            Logger.debug("%sNot able to get services icons directory. The icon of serviceId %s is not saved", this.logPrefix, serviceId);
            return null;
        }
        // Empties the folder first so only the newest icon file is left for the service.
        deleteRecursively(iconsDir);
        Uri iconUrlObject = Uri.parse(iconUrl);
        String result = null;
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        FileOutputStream out = null;
        try {
            File outFile = new File(iconsDir, iconUrlObject.getLastPathSegment());
            out = new FileOutputStream(outFile);
            StreamUtils.copy(in, out);
            result = outFile.getAbsolutePath();
            Logger.debug("%s Successfully store the icon for serviceId=%s at path %s", this.logPrefix, serviceId, result);
            return result;
        } finally {
            StreamUtils.closeQuietly(in);
            StreamUtils.closeQuietly(out);
        }
    }

    /**
     * Resolves a fixed services folder under the app data directory, then assetsFolder, then
     * serviceId, creating each missing level with mkdir. Returns null if the id or folder is
     * empty, if any level exists but is not a directory, or if it cannot be created.
     */
    final File getAssetsDir(String assetsFolder, String serviceId) {
        File servicesAssetsDir = null;
        if (TextUtils.isEmpty(assetsFolder)) {
            Logger.error("%sThe assets dir should not be empty. Failed to get services assets dir ", this.logPrefix);
        } else if (TextUtils.isEmpty(serviceId)) {
            Logger.error("%sThe service id should not be empty. Failed to get services assets dir ", this.logPrefix);
        } else {
            if (TextUtils.isEmpty(assetsFolder)) {
                Logger.error("%sThe assets dir should not be empty. Failed to get services assets dir ", this.logPrefix);
            } else {
                File baseDir = null;
                File appDir = new File(Alaskaki.getInstance().getApplicationContext().getApplicationInfo().dataDir);
                if (!appDir.exists()) {
                    Logger.error("%sThe application directory do not exists.", this.logPrefix);
                } else {
                    File servicesDir = new File(appDir, "bbm_services");
                    if (servicesDir.exists()) {
                        if (servicesDir.isDirectory()) {
                            baseDir = servicesDir;
                        }
                    } else if (servicesDir.mkdir()) {
                        baseDir = servicesDir;
                    }
                }
                if (baseDir == null) {
                    Logger.error("%sNot able to create services assets directory", this.logPrefix);
                } else {
                    File assetsDir = new File(baseDir, assetsFolder);
                    if (assetsDir.exists()) {
                        if (assetsDir.isDirectory()) {
                            servicesAssetsDir = assetsDir;
                        }
                    } else if (assetsDir.mkdir()) {
                        servicesAssetsDir = assetsDir;
                    }
                }
            }
            if (servicesAssetsDir == null) {
                Logger.error("%sNot able to create service directory. Failed to get services assets dir for %s and serviceId=%s", this.logPrefix, assetsFolder, serviceId);
            } else {
                File result = new File(servicesAssetsDir, serviceId);
                if (result.exists()) {
                    if (result.isDirectory()) {
                        return result;
                    }
                    return null;
                } else if (result.mkdir()) {
                    return result;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Stops the monitor, detaches both listeners, cancels any running fetch and drops pending
     * work. The cancelled task's onCancelled then marks the load failed and clears
     * requestInProgress, so a later startLoading proceeds.
     */
    public final void stop() {
        this.assetMonitor.stop();
        this.assetLoading.setValue(Boolean.valueOf(false));
        Alaskaki.getDataModel().repository.connection.removeConsumer(this.servicesListener);
        Alaskaki.getDataModel().repository.connection.removeConsumer(this.shopFrontListener);
        if (this.fetchTask != null && this.fetchTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.fetchTask.cancel(true);
        }
        this.pendingDetails.clear();
        this.pendingIcons.clear();
    }

    /**
     * Invalidates the live list so it is computed again, if it still exists.
     */
    public final void refresh() {
        if (this.servicesRef.get() != null) {
            this.servicesRef.get().invalidate();
        }
    }

    /**
     * Returns the icon file's absolute path only when that file exists. Null means no service, no
     * icon URL or no file yet.
     */
    private String getIconPath(WebApp service) {
        if (service == null) {
            Logger.error("%sThe service should not be null. Failed to get service icon path", this.logPrefix);
            return null;
        } else if (TextUtils.isEmpty(service.iconUrl)) {
            // Fixed services are expected to lack an icon URL, so no error is logged for them.
            if (!isFixedService(service.getItemId())) {
                Logger.error("%sThe service icon url should not be empty for service %s", this.logPrefix, service.toString());
            }
            return null;
        } else {
            Uri iconUrlObject = Uri.parse(service.iconUrl);
            String result = null;
            File iconFile = new File(getAssetsDir("images", service.getItemId()), iconUrlObject.getLastPathSegment());
            if (iconFile.exists() && iconFile.isFile()) {
                result = iconFile.getAbsolutePath();
            }
            return result;
        }
    }

    /**
     * Checks the same file location that saveIcon writes to. It is false for a null service or an
     * empty icon URL.
     */
    private boolean savedIconExists(WebApp service) {
        boolean exists = false;
        if (service == null) {
            Logger.error("%sThe service should not be null", this.logPrefix);
        } else if (TextUtils.isEmpty(service.iconUrl)) {
            Logger.error("%sThe service icon url should not be empty", this.logPrefix);
        } else {
            Uri iconUrlObject = Uri.parse(service.iconUrl);
            File iconFile = new File(getAssetsDir("images", service.getItemId()), iconUrlObject.getLastPathSegment());
            if (iconFile.exists() && iconFile.isFile()) {
                exists = true;
            }
        }
        return exists;
    }

    /**
     * True only when a saved record exists with a non-empty invocationUrl.
     */
    private boolean hasSavedInvocationUrl(WebApp service) {
        JSONObject savedService = this.savedDetails.get(service.getItemId());
        return savedService != null && !savedService.optString("invocationUrl").isEmpty();
    }

    /**
     * Builds the stored record for a service, with its URL plus auth, alternate and deep-link
     * URLs, and persists the whole map at once. A null service or empty URL is logged and nothing
     * is stored.
     */
    private void saveServiceDetails(WebApp service, String invocationUrl) {
        if (service == null) {
            Logger.error("%sThe service should not be null. Failed to save service details", this.logPrefix);
        } else if (TextUtils.isEmpty(invocationUrl)) {
            Logger.error("%sInvalid invocationUrl of service id %s.", this.logPrefix, service.getItemId());
        } else {
            JSONObject newService = new JSONObject();
            try {
                JSONObject invocation = new JSONObject();
                invocation.put("url", invocationUrl);
                // A null authUrl leaves the key out, because JSONObject.put with a null value
                // removes the key.
                invocation.put("authUrl", service.authUrl);
                if (service.altUrls != null) {
                    invocation.put("altUrls", new JSONArray(service.altUrls));
                }
                if (service.deepLinkUrls != null) {
                    invocation.put("deepLinkUrls", new JSONArray(service.deepLinkUrls));
                }
                newService.put("id", service.getItemId());
                newService.put("invocationUrl", invocationUrl);
                newService.put("invocation", invocation);
                newService.put("type", service.type);
                newService.put("name", service.displayName);
                this.savedDetails.put(service.getItemId(), newService);
                saveDetails();
            } catch (JSONException exception) {
                Logger.error(exception, "%sFailed to save details for service id=%s", this.logPrefix, service.getItemId());
            }
        }
    }

    /**
     * Matches exactly the four ids in the fallback list. Null gives false.
     */
    static boolean isFixedService(String serviceId) {
        return serviceId != null && ("stickerpacks".equals(serviceId) || "bbm_subscriptions".equals(serviceId) || "bbmtoppicks".equals(serviceId) || "channelsmain".equals(serviceId));
    }

    /**
     * Returns the saved URL, or null when the id is unknown or its record has no invocationUrl.
     */
    public final String getInvocationUrl(String serviceId) {
        JSONObject detailsJson = this.savedDetails.get(serviceId);
        if (detailsJson != null) {
            try {
                return detailsJson.getString("invocationUrl");
            } catch (JSONException e) {
                Logger.error("%sMissing invocationUrl for service id=%s", this.logPrefix, serviceId);
            }
        }
        return null;
    }

    /**
     * Deletes everything under the given directory depth-first but keeps the directory itself.
     * Returns false if any child could not be deleted, and does nothing when listFiles returns
     * null.
     */
    private static boolean deleteRecursively(File file) {
        File[] fileList = file.listFiles();
        boolean allSuccess = true;
        if (fileList != null) {
            for (File child : fileList) {
                if (child.isDirectory()) {
                    allSuccess &= deleteRecursively(child);
                }
                if (!child.delete()) {
                    Logger.warn("Failed to delete " + child);
                    allSuccess = false;
                } else {
                    Logger.debug("Deleted file  " + child);
                }
            }
        }
        return allSuccess;
    }
}
