/*
 * Builds the Discover services screen: a grid of services fed by the store loader, an optional
 * wallet header, and click routing by product type. The store loader, wallet config, wallet UI,
 * splat-state model and event tracker are injected in onCreateView through the host activity's
 * component, so they are null before it runs. enableMonitors and disableMonitors bracket the time
 * the screen is shown. Enable records the start time, starts the store load, the adapter observer
 * and the splat-state monitor. Disable sends a screen-view event with the time spent, stops those
 * same parts and resets the start time. onActivityResult hands a purchased item id back to the
 * calling activity and finishes it when the fragment was opened for an update after purchase.
 */
package com.norvanor.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.async.Value;
import com.norvanor.bali.ui.channels.ChannelsMainActivity;
import com.norvanor.bali.ui.main.MainFragment;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.bali.ui.main.base.MonitoredFragment;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.log.Logger;
import com.norvanor.store.ServicesAssetsLoader;
import com.norvanor.store.StoreUtils;
import com.norvanor.store.dataobjects.ProductType;
import com.norvanor.store.dataobjects.WebApp;
import com.norvanor.store.dataobjects.WebAppLocation;
import com.norvanor.ui.activities.AppDetailsActivity;
import com.norvanor.ui.activities.MainActivity;
import com.norvanor.ui.activities.StickerPackListActivity;
import com.norvanor.ui.activities.StoreContentActivity;
import com.norvanor.ui.adapters.ServiceListAdapter;
import com.norvanor.ui.widget.ServiceItemView;
import com.norvanor.util.ChannelSubscriber;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.UiUtils;
import com.norvanor.wallet.DanaWalletConfig;
import com.norvanor.wallet.Promo;
import com.norvanor.wallet.WalletUi;
import com.norvanor.wallet.auth.Balance;
import com.norvanor.wallet.auth.WalletHeaderFragment;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServicesFragment extends MonitoredFragment {
    /**
     * These package-private fields are set by ServicesFragment_MembersInjector during the inject
     * call in onCreateView.
     */
    ServicesAssetsLoader storeManager;
    DanaWalletConfig walletManager;
    WalletUi walletBalanceManager;
    BbmdsModel splatStateManager;
    com.norvanor.adapters.trackers.EventTracker trackerClient;
    private Context context;
    /**
     * First visible grid position, saved in onDetach and restored in onCreateView; it starts at 0,
     * so the first view opens at the top.
     */
    private int scrollPosition = 0;
    private RecyclerView recyclerView;
    private ServiceListAdapter servicesAdapter;
    /**
     * A value of 0 means no visit is being timed. enableMonitors sets it only while it is below 1,
     * so a repeated enable keeps the first start time. disableMonitors reports only when it is
     * above 1 and then resets it to 0.
     */
    private Long screenStartTime = 0L;
    /**
     * Stays absent until the first onCreateView stores the loader's services value here.
     */
    private Optional<Value<List<WebAppLocation>>> cachedServicesObservable = Optional.absent();
    /**
     * Holds the last hasNewShopFront result read by updateTask.
     */
    private ObservableValue<Boolean> visibilityFlag = new ObservableValue<>(Boolean.valueOf(false));
    private final ObservableMonitor updateTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            // Each run reads hasNewShopFront from the model; when it is true, updateSplatState
            // sends a change that sets it back to false.
            ServicesFragment.this.visibilityFlag.setValue(Boolean.valueOf(ServicesFragment.this.splatStateManager.hasNewShopFront()));
            if (((Boolean) ServicesFragment.this.visibilityFlag.get()).booleanValue()) {
                ServicesFragment.this.updateSplatState();
            }
        }
    };
    /**
     * Routes a tapped service by its product type. Web, collection and sticker items also drop
     * their splat mark and hide the item's badge.
     */
    private final ServiceListAdapter.ServiceClickListener itemClickListener = new ServiceListAdapter.ServiceClickListener() {
        @Override
        public final void onServiceClick(WebAppLocation locatedItem
                              , ServiceItemView badgedItemView) {
            // A null item is only logged; no event is tracked and nothing opens.
            if (locatedItem == null) {
                Logger.warn("%sServiceItem received in %s was null", "Services: ", "handleServiceItemClick");
                return;
            }
            SharedPreferences preferences = Alaskaki.getDefaultPreferences();
            WebApp webApp = locatedItem.app;
            String serviceId = webApp.getItemId();
            HashMap customProperties = new HashMap();
            customProperties.put("service_id", webApp.getItemId());
            customProperties.put("service_name", webApp.displayName);
            customProperties.put("event_action", "click");
            com.norvanor.adapters.trackers.EventTracker clientManager = ServicesFragment.this.trackerClient;
            BBMEvent.Builder eventBuilder = new BBMEvent.Builder().setFabricEventName("[Discover] - " + webApp.displayName);
            eventBuilder.eventName = "BBM::Discover::Services";
            eventBuilder.customProperties = customProperties;
            eventBuilder.plentyEnabled = true;
            // The click event goes to the tracker before any navigation, so it is recorded even
            // when the id is empty or the launch below fails.
            clientManager.initialize(eventBuilder.build());
            // The "games" service also auto-subscribes the activity to games before the type
            // switch runs.
            if ("games".equals(serviceId)) {
                ChannelSubscriber.autosubscribeToGames(ServicesFragment.this.getActivity());
            }
            // With an empty id the click ends after tracking, and no screen opens.
            if (!TextUtils.isEmpty(serviceId)) {
                Bundle args = ServicesFragment.this.getArguments();
                // The purchase flag comes from this fragment's own arguments and is forwarded only
                // to the app-details intent.
                boolean isPurchaseOrigin = args != null && args.getBoolean("appUpdateAfterPurchase", false);
                ProductType productType = ProductType.fromString(webApp.type);
                // Types without a case here reach default and open nothing.
                switch (productType) {
                    case WEB:
                    case ADVANCED_WEB:
                        // The "channelsmain" web item opens the channels activity instead of a web
                        // view.
                        if ("channelsmain".equals(webApp.getItemId())) {
                            Intent channelsMainIntent = new Intent(ServicesFragment.this.context, ChannelsMainActivity.class);
                            try {
                                ServicesFragment.this.startActivity(channelsMainIntent);
                            } catch (IllegalStateException e) {
                                Logger.error(e, "%sFailed to open channels", "Services: ");
                            } catch (ActivityNotFoundException ex) {
                                Logger.error(ex, "%sFailed to navigate to channels activity", "Services: ");
                            }
                        } else if (locatedItem == null || locatedItem.app == null) {
                            Logger.warn("%sInvalid service. The serviceItem should not be null. Failed to open service details.", "Services: ");
                        } else {
                            WebApp serviceApp = locatedItem.app;
                            String detailsInvocationUrl = serviceApp.invocationUrl;
                            // An empty invocation URL is logged and nothing opens, but the splat
                            // mark and badge are still cleared after this block.
                            if (TextUtils.isEmpty(detailsInvocationUrl)) {
                                Logger.warn("%sThe service details invocation url should not be empty. Failed to open service details for %s", "Services: ", serviceApp.toString());
                            } else {
                                String cookie;
                                String host = null;
                                // When a state cookie is built, the URL becomes the redirect URL
                                // built from authUrl and the service uuid, and the host is
                                // set. When cookie generation returns null, the original
                                // invocation URL opens with a null host and a null cookie.
                                if (serviceApp.isFastOauthEnabled()) {
                                    String serviceHash = serviceApp.getUuid();
                                    cookie = WebApp.buildStateCookie(serviceHash, detailsInvocationUrl);
                                    if (cookie == null) {
                                        Logger.warn("%sCookie generation failed for %s", "Services: ", serviceApp.toString());
                                    } else {
                                        detailsInvocationUrl = WebApp.buildStateRedirectUrl(serviceApp.authUrl, "", serviceHash);
                                        host = serviceApp.getInvocationBaseUrl();
                                    }
                                } else {
                                    cookie = null;
                                }
                                // Without fast OAuth, both host and cookie are null here and the
                                // stored invocation URL is opened as is.
                                StoreUtils.openServiceWebView(ServicesFragment.this.context, detailsInvocationUrl, serviceApp.displayName, serviceApp.isAdvancedWeb(), host, cookie, "Discovery Services");
                            }
                        }
                        // This branch always clears the item's id from "services_to_splat" and
                        // hides the badge, whether or not a screen was opened above.
                        StoreUtils.removeFromStringSet(preferences, webApp.getItemId(), "services_to_splat");
                        badgedItemView.hideBadge();
                        return;
                    case APP:
                    case SUB:
                        Intent appIntent = new Intent(ServicesFragment.this.context, AppDetailsActivity.class);
                        // APP maps to the APPLINK kind and SUB maps to SUBSCRIPTION; serviceId is
                        // passed as the app id.
                        appIntent.putExtra("type", productType == ProductType.APP ? AppDetailsActivity.ItemKind.APPLINK : AppDetailsActivity.ItemKind.SUBSCRIPTION);
                        appIntent.putExtra("app_id", serviceId);
                        appIntent.putExtra("appUpdateAfterPurchase", isPurchaseOrigin);
                        try {
                            // Request code 1 is what onActivityResult matches for purchased apps.
                            // markDismissed runs only if the start call did not throw.
                            ServicesFragment.this.startActivityForResult(appIntent, 1);
                            webApp.markDismissed();
                        } catch (IllegalStateException e) {
                            Logger.error(e, "%sFailed to open details for %s", "Services: ", webApp.displayName);
                        } catch (ActivityNotFoundException ex) {
                            Logger.error(ex, "%sFailed to navigate to application details activity %s", "Services: ", webApp.displayName);
                        }
                        // The store click is tracked after the launch attempt, whether or not it
                        // succeeded; a JSON error only logs and skips that event.
                        EventTracker storeTracker = Alaskaki.getEventTracker();
                        EventTracker.StoreSource selectionSource = EventTracker.StoreSource.StoreHomePage;
                        try {
                            JSONObject vgProperties = new JSONObject();
                            vgProperties.put(EventTracker.EventProperty.StoreVGId.toString(), serviceId);
                            vgProperties.put(EventTracker.EventProperty.StoreVGSelectionSource.toString(), selectionSource.toString());
                            storeTracker.trackEventNow(EventTracker.EventName.StoreVGActionClickEvent, vgProperties);
                        } catch (JSONException jsonException) {
                            Logger.error(jsonException);
                        }
                        return;
                    case COL:
                        // The collection id and display name are passed on. "bbm_subscriptions"
                        // (case-insensitive) gets the SUBSCRIPTION content type and every other
                        // collection gets APP.
                        Intent collectionIntent = new Intent(ServicesFragment.this.context, StoreContentActivity.class);
                        collectionIntent.putExtra("collectionId", webApp.getItemId());
                        if ("bbm_subscriptions".equalsIgnoreCase(webApp.getItemId())) {
                            collectionIntent.putExtra("type", AppLinksFragment.ContentType.SUBSCRIPTION);
                        } else {
                            collectionIntent.putExtra("type", AppLinksFragment.ContentType.APP);
                        }
                        collectionIntent.putExtra("collectionName", webApp.displayName);
                        try {
                            ServicesFragment.this.startActivity(collectionIntent);
                            // The splat mark and badge are cleared only when startActivity
                            // returned without throwing.
                            StoreUtils.removeFromStringSet(preferences, webApp.getItemId(), "collections_to_splat");
                            badgedItemView.hideBadge();
                            if ("bbm_subscriptions".equalsIgnoreCase(webApp.getItemId())) {
                                EventTracker eventTracker = Alaskaki.getEventTracker();
                                // Per-collection view counters on the event tracker are bumped
                                // only for the subscriptions and top-picks collections.
                                eventTracker.subscriptionsViewFromDiscover++;
                                Logger.debug("Mixpanel Track Number of Subscriptions View from Discover: %d", Integer.valueOf(eventTracker.subscriptionsViewFromDiscover));
                                return;
                            } else if ("bbmtoppicks".equalsIgnoreCase(webApp.getItemId())) {
                                EventTracker eventTracker = Alaskaki.getEventTracker();
                                eventTracker.topPicksViewFromDiscover++;
                                Logger.debug("Mixpanel Track Number of Top Picks View from Discover: %d", Integer.valueOf(eventTracker.topPicksViewFromDiscover));
                                return;
                            } else {
                                return;
                            }
                        } catch (IllegalStateException e) {
                            Logger.error(e, "%sFailed to open collection %s", "Services: ", webApp.displayName);
                            return;
                        } catch (ActivityNotFoundException ex) {
                            Logger.error(ex, "%sFailed to navigate to store content activity %s", "Services: ", webApp.displayName);
                            return;
                        }
                    case STK:
                        StickerPackListActivity.Companion companion = StickerPackListActivity.Companion;
                        // Sticker packs open a list with "Discover" as the source label.
                        Intent stickerPackListIntent = StickerPackListActivity.Companion.createIntent(ServicesFragment.this.context, "Discover");
                        try {
                            ServicesFragment.this.startActivity(stickerPackListIntent);
                            // The fixed key "stickerpacks" is removed from "collections_to_splat",
                            // not the item's own id.
                            StoreUtils.removeFromStringSet(preferences, "stickerpacks", "collections_to_splat");
                            badgedItemView.hideBadge();
                            EventTracker eventTracker = Alaskaki.getEventTracker();
                            eventTracker.stickersViewFromDiscover++;
                            Logger.debug("Mixpanel Track Number of Stickers View from Discover: %d", Integer.valueOf(eventTracker.stickersViewFromDiscover));
                            return;
                        } catch (IllegalStateException e) {
                            Logger.error(e, "%sFailed to open stickers packs", "Services: ");
                            return;
                        } catch (ActivityNotFoundException ex) {
                            Logger.error(ex, "%sFailed to navigate to store content activity", "Services: ");
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        Logger.logGesture("onCreateView", ServicesFragment.class);
        this.context = layoutInflater.getContext();
        setHasOptionsMenu(true);
        // A null host makes finishIfFalse handle the failure, and the method returns no view; a
        // host of another type fails at this cast.
        BaliWatchedActivity watchedActivity = (BaliWatchedActivity) getActivity();
        if (UiUtils.finishIfFalse(getActivity(), watchedActivity != null, watchedActivity + " must be a WatchedActivity")) {
            return null;
        }
        // Injection must come before this method uses storeManager and walletManager below.
        watchedActivity.getActivityComponent().inject(this);
        View view = layoutInflater.inflate(R.layout.fragment_services, viewGroup, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.services_recycler_view);
        this.recyclerView.setNestedScrollingEnabled(false);
        // The grid's column count comes from an integer resource.
        GridLayoutManager layoutManager = new GridLayoutManager(this.context, getResources().getInteger(R.integer.discovery_service_column_count));
        this.recyclerView.setLayoutManager(layoutManager);
        // The services observable is created once and reused when the view is recreated
        Value<List<WebAppLocation>> services = this.cachedServicesObservable.orNull();
        if (services == null) {
            services = this.storeManager.getServices();
            this.cachedServicesObservable = Optional.fromNullable(services);
        }
        this.servicesAdapter = new ServiceListAdapter(this.context, this.recyclerView, services);
        this.servicesAdapter.listener = this.itemClickListener;
        this.recyclerView.setAdapter(this.servicesAdapter);
        // Restores the position saved in onDetach; it is 0 on the first creation.
        this.recyclerView.getLayoutManager().scrollToPosition(this.scrollPosition);
        // Non-whitelisted users get the wallet container hidden. Only whitelisted
        // users get a WalletHeaderFragment placed there.
        if (!this.walletManager.isWhitelisted()) {
            View walletContainer = view.findViewById(R.id.fl_content_container);
            walletContainer.setVisibility(View.GONE);
        } else if (!(getChildFragmentManager().findFragmentById(R.id.fl_content_container) instanceof WalletHeaderFragment)) {
            getChildFragmentManager().beginTransaction().replace(R.id.fl_content_container, new WalletHeaderFragment()).commit();
        }
        return view;
    }

    /**
     * Sends a one-item list change to the "global" list that sets "hasNewShopFront" to false. It
     * is called on every enableMonitors and whenever updateTask sees the flag set.
     */
    private void updateSplatState() {
        JSONObject json = new JSONObject();
        List<JSONObject> propertyUpdates = new LinkedList<>();
        try {
            propertyUpdates.add(json.put("name", "hasNewShopFront").put("value", false));
            this.splatStateManager.sendRequest(BbmdsModel.DefaultModel.requestListChange(propertyUpdates, "global"));
        } catch (JSONException e) {
            Logger.error(e, "%sFailed to update splat state", "Services: ");
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        Logger.logGesture("onActivityResult", ServicesFragment.class);
        // A result of -1 is Activity.RESULT_OK. Request 0 passes back a sticker pack id when
        // "updateAfterPurchase" is set; request 1 passes back an app id when
        // "appUpdateAfterPurchase" is set.
        if (request == 0 && result == -1) {
            Bundle b = getArguments();
            // With the flag off or no id in the result, the method returns and the host activity
            // keeps running.
            if (!(b != null && b.getBoolean("updateAfterPurchase", false)) || TextUtils.isEmpty(data.getStringExtra("purchasedStickerPackId"))) {
                return;
            }
            Intent output = new Intent();
            output.putExtra("purchasedStickerPackId", data.getStringExtra("purchasedStickerPackId"));
            // The purchased id is set as the host's OK result, and the host is finished so the id
            // reaches its caller.
            getActivity().setResult(-1, output);
            getActivity().finish();
        }
        if (request == 1 && result == -1) {
            Bundle b2 = getArguments();
            if (!(b2 != null && b2.getBoolean("appUpdateAfterPurchase", false)) || TextUtils.isEmpty(data.getStringExtra("purchasedAppId"))) {
                return;
            }
            Intent output2 = new Intent();
            output2.putExtra("purchasedAppId", data.getStringExtra("purchasedAppId"));
            getActivity().setResult(-1, output2);
            getActivity().finish();
        }
    }

    @Override
    public void onResume() {
        Logger.logGesture("onResume", ServicesFragment.class);
        // Monitors start only when the fragment is visible to the user, and this happens before
        // super.onResume.
        if (isVisibleToUser()) {
            enableMonitors();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Logger.logGesture("onPause", ServicesFragment.class);
        // Monitors are stopped on every pause, whether or not they were started.
        disableMonitors();
        super.onPause();
    }

    @Override
    public final void enableMonitors() {
        if (this.screenStartTime.longValue() < 1) {
            this.screenStartTime = Long.valueOf(System.currentTimeMillis());
        }
        // The shop-front flag is cleared on every enable, in addition to updateTask's checks.
        updateSplatState();
        resetToolbar(getResources().getString(R.string.nav_discover_services));
        this.storeManager.startLoading();
        ServiceListAdapter adapter = this.servicesAdapter;
        // The adapter observer is started only when it is not already running.
        if (!adapter.observer.running) {
            adapter.observer.start();
        }
        this.updateTask.start();
        this.storeManager.onServicesShownChanged(true);
        // The MainFragment's discover-selected flag is read and reset, so a tab click counts one
        // store view. Hosts other than MainActivity never count a tab view.
        boolean viewedFromMainTabClicked = false;
        if (getActivity() instanceof MainActivity) {
            MainActivity main = (MainActivity) getActivity();
            if (main.getMainFragment() != null) {
                MainFragment fragment = main.getMainFragment();
                boolean discoverSelected = fragment.getDiscoverSelected();
                fragment.setDiscoverSelected(false);
                viewedFromMainTabClicked = discoverSelected;
            }
            if (viewedFromMainTabClicked) {
                Alaskaki.getEventTracker().incrementStoreView(EventTracker.StoreViewSource.Tab);
            }
        }
        // Prefetch on the session model is turned off while this screen is shown.
        Alaskaki.getSessionModel().setPrefetchEnabled(false);
    }

    @Override
    public final void disableMonitors() {
        if (this.screenStartTime.longValue() > 1) {
            // Milliseconds are converted to whole seconds by integer division; for example, a
            // start at 1000000 and an end at 1045500 give 45.
            Long duration = Long.valueOf((System.currentTimeMillis() - this.screenStartTime.longValue()) / 1000);
            HashMap customProperties = new HashMap();
            customProperties.put("screen_name", "BBM Discover");
            customProperties.put("screen_duration", duration);
            List<String> serviceList = collectServiceNames();
            customProperties.put("services_list", serviceList);
            customProperties.put("services_count", Integer.valueOf(serviceList.size()));
            try {
                // The balance is attached as a JSON object with the amount as a string plus the
                // currency. A JSON error is printed, and the event is still sent without it.
                Balance balance = this.walletBalanceManager.getUser();
                if (balance != null) {
                    customProperties.put("dana_balance", new JSONObject().put("amount", String.valueOf(balance.getAmount())).put("currency", balance.getCurrency()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Promo currentPromo = this.walletManager.getPromo();
            if (currentPromo != null) {
                customProperties.put("dana_promo_code", currentPromo.getCode());
            }
            com.norvanor.adapters.trackers.EventTracker clientManager = this.trackerClient;
            BBMEvent.Builder eventBuilder = new BBMEvent.Builder();
            eventBuilder.eventName = "BBM::ScreenView";
            eventBuilder.customProperties = customProperties;
            eventBuilder.plentyEnabled = true;
            clientManager.initialize(eventBuilder.build());
        }
        this.screenStartTime = Long.valueOf(0);
        this.updateTask.stop();
        this.storeManager.onServicesShownChanged(false);
        // The store loader is stopped only when the host is not MainActivity.
        if (!(getActivity() instanceof MainActivity) && this.storeManager != null) {
            this.storeManager.stop();
        }
        // The adapter is null when no view was created, so the observer is stopped only when an
        // adapter exists and its observer is running.
        if (this.servicesAdapter != null) {
            ServiceListAdapter adapter = this.servicesAdapter;
            if (adapter.observer.running) {
                adapter.observer.stop();
            }
        }
    }

    /**
     * Returns the item id of each adapter entry in order, plus one fixed wallet entry when the
     * user is whitelisted; for example, 3 items for a whitelisted user give 4 names and a
     * services_count of 4.
     */
    private List<String> collectServiceNames() {
        List<String> servicesNames = new ArrayList<>();
        for (int i = 0; i < this.servicesAdapter.getItemCount(); i++) {
            servicesNames.add(this.servicesAdapter.isValidPosition(i).app.getItemId());
        }
        if (this.walletManager.isWhitelisted()) {
            servicesNames.add("Dana");
        }
        return servicesNames;
    }

    @Override
    public void onDestroy() {
        Logger.logGesture("onDestroy", ServicesFragment.class);
        if (this.servicesAdapter != null) {
            ServiceListAdapter adapter = this.servicesAdapter;
            // Stops the adapter observer and empties the list held by the services value.
            adapter.observer.stop();
            adapter.services.get().clear();
        }
        if (!(getActivity() instanceof MainActivity) && this.storeManager != null) {
            // With a host other than MainActivity, the store loader is refreshed on destroy.
            this.storeManager.refresh();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.logGesture("onDetach", ServicesFragment.class);
        // The GridLayoutManager set in onCreateView extends LinearLayoutManager, so this cast
        // holds; the first visible position is kept for the next onCreateView.
        this.scrollPosition = ((LinearLayoutManager) this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        super.onDetach();
    }

    @Override
    public final void refreshContent() {
        if (this.recyclerView != null) {
            // Scrolls to the top without changing the saved scrollPosition.
            this.recyclerView.getLayoutManager().scrollToPosition(0);
        }
    }
}
