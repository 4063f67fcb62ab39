/*
 * Shows one sticker pack's details and drives its buy button through a small state machine. A pack
 * id passed in the arguments is required; onCreateView binds the views and reads the arguments.
 * refreshTask, which runs between onResume and onPause, waits for the local sticker-pack list,
 * fetches the pack details once, and then picks a state from ownership, subscription, license type
 * and a billing inventory query. applyState maps each state to the buy button's text, enablement
 * and click handler. The purchase paths (startPurchase, launchPurchase, validatePurchase) report
 * back through onPurchaseValidated or onPurchaseFailed, which move the state again. A 30-second
 * delayed runnable reveals a "taking longer" message whenever a network step stalls.
 */
package com.norvanor.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.adapters.trackers.BBMEvent;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.StickerPack;
import com.norvanor.chat.StoreCollection;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.invite.InviteHelper;
import com.norvanor.log.Logger;
import com.norvanor.stickers.download.StickerDownloadTask;
import com.norvanor.store.PaymentController;
import com.norvanor.store.StoreUtils;
import com.norvanor.store.billing.BillingHandler;
import com.norvanor.store.billing.model.BillingError;
import com.norvanor.store.billing.model.BillingResult;
import com.norvanor.store.billing.model.InAppBillingHelper;
import com.norvanor.store.billing.model.Inventory;
import com.norvanor.store.dataobjects.WebArtist;
import com.norvanor.store.dataobjects.WebImage;
import com.norvanor.store.dataobjects.WebSticker;
import com.norvanor.store.dataobjects.WebStickerLink;
import com.norvanor.store.dataobjects.WebStickerPackDetails;
import com.norvanor.store.http.ResultCallback;
import com.norvanor.store.http.StickerPackDetailFetcher;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.activities.AppDetailsActivity;
import com.norvanor.ui.activities.BrowserActivity;
import com.norvanor.ui.activities.StickerDetailsActivity;
import com.norvanor.ui.dialogs.PaymentDialog;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageUtil;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted only by StickerDetailsActivity, because onAttach casts its host to that type. It
 * keeps the fetched pack details, the current DetailState value and the layout sizes computed for
 * the sticker grid as instance fields, which the async callbacks below share.
 */
public class StickerDetailFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read back in onCreateView, onPurchaseValidated and
     * the SUBSCRIBED click handler. SHOW_STICKER_DETAIL_KEY is also removed from the arguments and
     * the activity intent when the full-size sticker is closed.
     */
    private static final String PACK_ID_KEY = "pack_id";
    private static final String SHOW_STICKER_DETAIL_KEY = "showStickerDetail";
    private static final String STORE_GRID_LOCATION = "storeGridLocation";
    private static final String STORE_VIEW_SOURCE_KEY = "viewSource";
    private static final String UPDATE_AFTER_PURCHASE_KEY = "updateAfterPurchase";
    /**
     * Injected in onCreateView through the host activity's component; it is used only to send the
     * sponsored-link click event built in setupActionLink.
     */
    @Inject
    com.norvanor.adapters.trackers.EventTracker tracker;
    /**
     * The button's original text colors, captured before anything changes them, so that
     * setBuyInProgress can restore the label after hiding it with color 0.
     */
    private ColorStateList buyTextColors;
    Button buyButton;
    TextView takingLongerView;
    /**
     * The pack details. onPackDetailsLoaded sets them, and startPurchase replaces them when a
     * fresh fetch differs; each assignment is followed by detailsLoader.refresh() so refreshTask
     * reads the current value.
     */
    WebStickerPackDetails stickerPackDetails;
    Context context;
    String packId;
    /**
     * Grid cell size and margins in pixels. They are computed once by the layout listener in
     * onCreateView and stay 0 until that first layout pass.
     */
    private int cellSize;
    private int horizontalMargin;
    private int cellVerticalMargin;
    /**
     * Current DetailState constant, changed only through applyState. Once it is OWNED, applyState
     * ignores every later call, so the state can never leave OWNED.
     */
    int detailState = DetailState.INITIAL;
    /**
     * Set in onAttach and cleared in onDestroy; startPurchase checks it for null before opening
     * the payment dialog.
     */
    StickerDetailsActivity detailsActivity;
    @SuppressWarnings("FieldCanBeLocal")
    private EventTracker.StickerSource viewSource = EventTracker.StickerSource.FullSticker;
    /**
     * Position of the pack in the store grid, forwarded to purchase tracking; it is -1 when the
     * argument is absent.
     */
    private int storeGridLocation = -1;
    private String externalStickerId;
    /**
     * Loads pack details by id. refreshTask calls it once to populate the screen, and
     * startPurchase calls it again to recheck the pack just before buying.
     */
    StickerPackDetailFetcher fetcher;
    private Animation fadeInAnimation;
    private Animation transitionInAnimation;
    private Animation transitionOutAnimation;
    /**
     * Gate for populateGrid. While it is false, populateGrid only preloads the icon images; once
     * the background image has loaded or there is none, populateGrid creates the grid cells.
     */
    boolean backgroundLoaded = false;
    private ProgressBar progressBar;
    /**
     * Used to schedule showLoadingRunnable 30000 ms ahead (in startPurchase, validatePurchase and
     * the restore button) and to post the purchase notification dialog.
     */
    Handler handler = new Handler();
    /**
     * Localized price string from the inventory's SKU details. It is shown on the buy button,
     * passed to the purchase launchers and sent to tracking.
     */
    String price;
    /**
     * Reveals the "taking longer than expected" text. Every completion path removes this callback
     * and hides the text again, so the text appears only when a step runs past 30 seconds.
     */
    Runnable showLoadingRunnable = new Runnable() {
        @Override
        public final void run() {
            takingLongerView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * The purchase known for this pack, either found in the inventory query or returned by a
     * successful purchase. The install dialog in the CANCELLED state validates it.
     */
    BillingError purchase;
    private ImageView closeButton;
    private GridLayout stickerGrid;
    private ImageView gridBackground;
    private TextView titleView;
    private TextView artistNameView;
    private TextView descriptionView;
    private TextView artistNameView2;
    private TextView artistBioView;
    private ObservingImageView artistImageView;
    private TextView artistWebsiteView;
    private TextView artistChannelView;
    private TextView artistSeparatorView;
    private View errorView;
    private View loadingView;
    private ObservingImageView stickerImageView;
    private GlideDrawableImageViewTarget glideTarget;
    private TextView promoTextView;
    private View promoBarView;
    /**
     * Result of a launched purchase. On success the returned item is stored and validated with a
     * notification; on failure onPurchaseFailed(false) re-enables the buy button and reports the
     * failure.
     */
    BillingHandler.PurchaseCallback purchaseListener = new BillingHandler.PurchaseCallback() {
        @Override
        public final void onPurchaseFinished(int response, boolean purchaseSuccessful, BillingError item) {
            if (purchaseSuccessful) {
                purchase = item;
                validatePurchase(item, true, false);
            } else {
                onPurchaseFailed(false);
            }
        }
    };
    /**
     * Observable wrapper whose compute() returns the current stickerPackDetails field, so
     * refreshTask depends on it through get() and is evaluated again after each refresh().
     */
    final ComputedValue<WebStickerPackDetails> detailsLoader = new ComputedValue<WebStickerPackDetails>() {
        @Override
        protected final WebStickerPackDetails compute() throws ObservableException {
            return stickerPackDetails;
        }
    };
    /**
     * Ensures refreshTask issues the details fetch only once, even though evaluate can run many
     * times before the result arrives.
     */
    private boolean detailsRequested = false;
    /**
     * Observer that decides the buy button's state. start() and stop() are called from onResume
     * and onPause, so it evaluates only while the fragment is resumed.
     */
    private final ObservableMonitor refreshTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            ObservableList<StickerPack> packs = Alaskaki.getDataModel().getShareStatuses();
            WebStickerPackDetails packEntity = detailsLoader.get();
            // Nothing happens until the local pack list has finished loading, and nothing happens
            // once the pack is OWNED, which is final anyway.
            if (!packs.isPending() && detailState != DetailState.OWNED) {
                if (packEntity == null) {
                    // First pass with no details: mark the request, work out whether the pack is
                    // already owned locally, then fetch. Later passes return immediately until
                    // onPackDetailsLoaded supplies the details.
                    if (!detailsRequested) {
                        detailsRequested = true;

                        // Scans for the first existing pack whose id equals packId and stops
                        // there; the pack counts as owned only if that entry's status is YES. The
                        // fetch is then told !isOwned.
                        boolean isOwned = false;
                        List<StickerPack> stickerPacks = packs.get();
                        for (StickerPack pack : stickerPacks) {
                            if (pack.exists == TriState.YES && TextUtils.equals(pack.id, packId)) {
                                if (pack.status == TriState.YES) {
                                    isOwned = true;
                                }
                                break;
                            }
                        }

                        // Both outcomes hide the loading view. A null result shows the error view.
                        // Error id 1 shows an invalid-pack toast and finishes the activity if one
                        // is still attached; any other id shows the error view.
                        fetcher.fetch(packId, !isOwned, new ResultCallback<WebStickerPackDetails>() {
                            @Override
                            public void onResult(WebStickerPackDetails result) {
                                loadingView.setVisibility(View.GONE);
                                if (result == null) {
                                    errorView.setVisibility(View.VISIBLE);
                                } else {
                                    onPackDetailsLoaded(result);
                                }
                            }

                            @Override
                            public void onError(int errorId) {
                                loadingView.setVisibility(View.GONE);
                                switch (errorId) {
                                    case 1: {
                                        Activity activity = getActivity();
                                        if (activity != null) {
                                            UiUtils.showToast(context,
                                                    getString(R.string.sticker_store_invalid_pack_id));
                                            activity.finish();
                                        }
                                        break;
                                    }
                                    default:
                                        errorView.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        });
                        return;
                    } else {
                        return;
                    }
                }

                // With details present, the pack becomes OWNED as soon as any existing local pack
                // has the same item id, and any pending "taking longer" message is cancelled.
                List<StickerPack> installed;
                installed = packs.get();
                for (StickerPack installedPack : installed) {
                    if (installedPack.exists == TriState.YES && TextUtils.equals(packEntity.getItemId(), installedPack.id)) {
                        applyState(DetailState.OWNED);
                        handler.removeCallbacks(showLoadingRunnable);
                        takingLongerView.setVisibility(View.GONE);
                        return;
                    }
                }

                // The branch is entered when the shop is enabled, or when the state is already
                // ERROR; the next check then returns for ERROR. So ERROR stays as it is, while a
                // disabled shop in any other state falls through to ERROR below.
                if (!Alaskaki.getDataModel().isShopDisabled() || detailState == DetailState.ERROR) {
                    // Only the INITIAL state picks a purchase state here. Once a later state is
                    // set, further evaluations leave it alone, so the inventory is queried at most
                    // once per INITIAL pass.
                    if (detailState != DetailState.INITIAL) {
                        return;
                    }
                    if (packEntity.isSubscription()) {
                        applyState(DetailState.SUBSCRIBED);
                        return;
                    }
                    // When the license type passes this check, the state becomes INSTALLING and
                    // the billing inventory decides the rest. If billing reports NO the state
                    // becomes ERROR; if the SKU is null, no query is made and the state stays
                    // INSTALLING.
                    if (StickerDetailFragment.matchesCode(packEntity, "")) {
                        applyState(DetailState.INSTALLING);
                        final String sku = packEntity.sku;
                        if (PaymentController.isBillingAvailable() == TriState.NO) {
                            Logger.error("IabHelper does not exist");
                            applyState(DetailState.ERROR);
                        } else if (sku != null) {
                            PaymentController.queryInventory(sku, new InAppBillingHelper.InventoryListener() {
                                @Override
                                public final void onQueryInventoryFinished(BillingResult result, Inventory inventory,
                                        Inventory inventory2) {
                                    // A found purchase whose purchaseState is 0, seen while still
                                    // INSTALLING, moves the state to CANCELLED, which offers
                                    // install or restore. If only SKU details exist, the price
                                    // goes on the button and the state becomes PRICED. A missing
                                    // SKU or a failed query gives ERROR.
                                    if (result.isSuccess() && inventory != null) {
                                        if (inventory.hasPurchase(sku)) {
                                            purchase = inventory.getPurchase(sku);
                                            if (purchase.purchaseState == 0 && detailState == DetailState.INSTALLING) {
                                                applyState(DetailState.CANCELLED);
                                            }
                                        } else if (inventory.hasDetails(sku)) {
                                            price = inventory.getSkuDetails(sku).price;
                                            buyButton.setText(price);
                                            applyState(DetailState.PRICED);
                                        } else {
                                            Logger.warn("StickerDetails SKU not found in store");
                                            applyState(DetailState.ERROR);
                                        }
                                    } else {
                                        Logger.error("StickerDetails Error when querying inventory. " + result);
                                        applyState(DetailState.ERROR);
                                    }
                                }
                            });
                        }
                        return;
                    }
                    // A license type that passes this second check shows the BLOCKED state, whose
                    // button starts the purchase flow.
                    if (StickerDetailFragment.matchesCode(packEntity, "lANjs2j")) {
                        applyState(DetailState.BLOCKED);
                        return;
                    }
                }
                // Reached when the shop is disabled outside the ERROR state, or when the details
                // are neither a subscription nor pass either license check.
                applyState(DetailState.ERROR);
            }
        }
    };

    /**
     * Builds the argument bundle. The sticker-detail link is stored only when non-null, so
     * containsKey later tells whether a full-size sticker should be shown; the other values are
     * always stored, including a null externalStickerId.
     */
    public static StickerDetailFragment newInstance(
            String packId, String showStickerDetail, boolean updateAfterPurchase, EventTracker.StickerSource viewSource,
            int storeGridLocation, String externalStickerId) {
        StickerDetailFragment fragment = new StickerDetailFragment();
        Bundle b = new Bundle();
        b.putString(PACK_ID_KEY, packId);
        if (showStickerDetail != null) {
            b.putString(SHOW_STICKER_DETAIL_KEY, showStickerDetail);
        }
        b.putBoolean(UPDATE_AFTER_PURCHASE_KEY, updateAfterPurchase);
        b.putString("externalStickerId", externalStickerId);
        b.putSerializable(STORE_VIEW_SOURCE_KEY, viewSource);
        b.putInt(STORE_GRID_LOCATION, storeGridLocation);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean hasPackId;
        // Kept for later toasts, image views and dialogs created from callbacks.
        context = inflater.getContext();
        final View rootView = inflater.inflate(R.layout.fragment_sticker_detail, container, false);
        Logger.debug("onCreateView", StickerDetailFragment.class);
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);

        new ImageCache.Config().setMemCacheSizePercent(0.125f);

        titleView = (TextView) rootView.findViewById(R.id.stickerpack_title);
        artistNameView = (TextView) rootView.findViewById(R.id.stickerpack_artist_name);
        artistNameView2 = (TextView) rootView.findViewById(R.id.stickerpack_artist_name2);
        takingLongerView = (TextView) rootView.findViewById(R.id.stickerpack_taking_longer_than_expected);
        descriptionView = (TextView) rootView.findViewById(R.id.stickerpack_description);
        artistBioView = (TextView) rootView.findViewById(R.id.stickerpack_artist_bio);
        artistImageView = (ObservingImageView) rootView.findViewById(R.id.stickerpack_artist_image);
        stickerGrid = (GridLayout) rootView.findViewById(R.id.stickerpack_grid);
        gridBackground = (ImageView) rootView.findViewById(R.id.stickerpack_grid_background);
        stickerImageView = (ObservingImageView) rootView.findViewById(R.id.sticker_detail_image);
        stickerImageView.setAnimationAllowed(true);
        glideTarget = new GlideDrawableImageViewTarget(stickerImageView);
        artistWebsiteView = (TextView) rootView.findViewById(R.id.stickerpack_artist_website);
        artistChannelView = (TextView) rootView.findViewById(R.id.stickerpack_artist_channel);
        artistSeparatorView = (TextView) rootView.findViewById(R.id.stickerpack_artist_separator);
        errorView = rootView.findViewById(R.id.sticker_details_error);
        loadingView = rootView.findViewById(R.id.loading_container);
        buyButton = (Button) rootView.findViewById(R.id.stickerpack_buy);
        // Read right after binding, before setBuyInProgress can set the text color to 0.
        buyTextColors = buyButton.getTextColors();
        progressBar = (ProgressBar) rootView.findViewById(R.id.stickerpack_progress);
        closeButton = (ImageView) rootView.findViewById(R.id.sticker_detail_close);
        // Closing hides the full-size sticker and removes the detail key from both the fragment
        // arguments and the activity intent extras. It does nothing while the shop is disabled,
        // and the close button is then hidden anyway.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.logGesture("Full sticker close", StickerDetailFragment.class);
                Bundle args = getArguments();
                if (!(Alaskaki.getDataModel().isShopDisabled())) {
                    showStickerImage((String) null, (Drawable) null);
                    if (args != null && args.containsKey(SHOW_STICKER_DETAIL_KEY)) {
                        args.remove(SHOW_STICKER_DETAIL_KEY);
                    }
                    Intent intent = getActivity().getIntent();
                    Bundle extras = intent != null ? intent.getExtras() : null;
                    if (extras != null) {
                        extras.remove(SHOW_STICKER_DETAIL_KEY);
                    }
                }
            }
        });
        promoTextView = (TextView) rootView.findViewById(R.id.stickerpack_promo_text);
        promoBarView = rootView.findViewById(R.id.stickerpack_promo_bar);
        // One local variable is reused for the three animation resource ids loaded below.
        int fadeAndScaleIn = R.anim.fade_and_scale_in;
        fadeInAnimation = AnimationUtils.loadAnimation(context, fadeAndScaleIn);
        fadeAndScaleIn = R.anim.sticker_transition_in;
        transitionInAnimation = AnimationUtils.loadAnimation(context, fadeAndScaleIn);
        fadeAndScaleIn = R.anim.sticker_transition_out;
        transitionOutAnimation = AnimationUtils.loadAnimation(context, fadeAndScaleIn);
        // An empty or missing pack id is passed to UiUtils.finishIfFalse. When that returns true,
        // no view is returned and none of the following fields are set.
        Bundle args = getArguments();
        String packId = args == null ? null : args.getString(PACK_ID_KEY);
        if (!TextUtils.isEmpty(packId)) {
            hasPackId = true;
        } else {
            hasPackId = false;
        }
        if (UiUtils.finishIfFalse(getActivity(), hasPackId, "Must provide a sticker pack ID to fragment")) {
            return null;
        }
        this.packId = packId;
        // viewSource stays FullSticker when the argument is absent or holds null.
        if (args != null && args.containsKey(STORE_VIEW_SOURCE_KEY)) {
            viewSource = (EventTracker.StickerSource) args.getSerializable(STORE_VIEW_SOURCE_KEY);
        }
        if (viewSource == null) {
            viewSource = EventTracker.StickerSource.FullSticker;
        }
        int i;
        if (args != null) {
            i = args.getInt(STORE_GRID_LOCATION, -1);
        } else {
            i = -1;
        }
        storeGridLocation = i;
        externalStickerId = args != null ? args.getString("externalStickerId", null) : null;
        // A sticker link passed in the arguments opens the full-size view straight away, before
        // the pack details have loaded.
        String stickerToShow = args == null ? null : args.getString(SHOW_STICKER_DETAIL_KEY);
        if (stickerToShow != null) {
            showStickerImage(stickerToShow, null);
        }
        // The grid geometry is computed from the root width on the first layout, and the listener
        // then removes itself. For a width of 1000 with 4 columns and 5 rows: whitespace 360,
        // horizontalMargin 360/8 = 45, cellSize (1000-360)/4 = 160, cellVerticalMargin
        // (1000-5*160)/10 = 20. The int cast binds before the division.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                int gridWidth = r - l;
                int columns = getResources().getInteger(R.integer.sticker_pack_columns_count);
                int rows = getResources().getInteger(R.integer.sticker_pack_rows_count);
                float horizontalWhiteSpace = gridWidth * 0.36f;
                horizontalMargin = (int) horizontalWhiteSpace / (columns * 2);
                cellSize = (gridWidth - ((int) horizontalWhiteSpace)) / columns;
                cellVerticalMargin = (gridWidth - (rows * cellSize)) / (rows * 2);
                rootView.removeOnLayoutChangeListener(this);
            }
        });
        return rootView;
    }

    /**
     * A non-empty link shows the full-size sticker with the transition-in animation; a null or
     * empty link hides it with the transition-out animation, together with the close button and
     * promo bar.
     */
    private void showStickerImage(String link, Drawable drawable) {
        if (!TextUtils.isEmpty(link)) {
            // The grid cell's drawable, when given, becomes the immediate image and Glide's
            // placeholder, so the small icon stays visible while the full image loads.
            if (drawable == null) {
                stickerImageView.setImageResource(R.drawable.sticker_placeholder_full);
            } else {
                stickerImageView.setImageDrawable(drawable);
            }
            // Glide is not started when ImageUtil reports the fragment destroyed, but the view is
            // still made visible below.
            if (!ImageUtil.isFragmentDestroyed(this)) {
                Glide.with(this)
                        .load(link)
                        .placeholder(stickerImageView.getDrawable())
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .dontAnimate()
                        .fitCenter()
                        .into(glideTarget);
            }
            stickerImageView.setVisibility(View.VISIBLE);
            // The close button stays hidden while the shop is disabled.
            int closeVisibility = Alaskaki.getDataModel().isShopDisabled() ? View.GONE : View.VISIBLE;
            closeButton.setVisibility(closeVisibility);
            stickerImageView.startAnimation(transitionInAnimation);
            return;
        }
        stickerImageView.startAnimation(transitionOutAnimation);
        stickerImageView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        promoBarView.setVisibility(View.GONE);
    }

    /**
     * Builds the grid cells from the pack's stickers. It runs only while the grid has no children,
     * and it is called again once the background image finishes, so the cells are created a single
     * time once backgroundLoaded is true.
     */
    final void populateGrid() {
        List<WebSticker> stickers = stickerPackDetails.stickers;
        if (stickers != null && stickerGrid != null && stickerGrid.getChildCount() <= 0) {
            // Caps the work at 20 stickers. Only stickers that are not hidden and have a non-empty
            // icon URL count, both when preloading and when building cells.
            int endIndex = 20;
            int i = 0;
            for (final WebSticker sticker : stickers) {
                String imagePath = "";
                if (!(sticker == null || sticker.hidden)) {
                    imagePath = sticker.iconUrl;
                    if (!TextUtils.isEmpty(imagePath)) {
                        if (backgroundLoaded) {
                            // Cells are created only while the fragment is added, visible and
                            // attached; otherwise the sticker still counts toward the cap of 20.
                            if (isAdded() && !isHidden() && !isDetached()) {
                                ImageView image;
                                GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                                        new ViewGroup.LayoutParams(cellSize, cellSize));
                                params.setMargins(horizontalMargin, cellVerticalMargin, horizontalMargin, cellVerticalMargin);
                                image = new ObservingImageView(context);
                                image.setLayoutParams(params);

                                // Tapping a cell opens the first image's URL, or the thumbnail URL
                                // when there is no image or its URL is empty, with the cell's
                                // drawable as placeholder. A promo link is set up only when a
                                // first image exists.
                                image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View view) {
                                        Logger.logGesture("Grid item clicked", StickerDetailFragment.class);
                                        List<WebImage> images = sticker.images;
                                        WebImage wImg = (images == null || images.isEmpty()) ? null : (WebImage) images.get(0);
                                        String url = (wImg == null || TextUtils.isEmpty(wImg.url))
                                            ? sticker.thumbnailUrl
                                            : wImg.url;
                                        Drawable dr = view instanceof ImageView
                                            ? ((ImageView) view).getDrawable()
                                            : null;
                                        showStickerImage(url, dr);
                                        if (wImg != null) {
                                            setupActionLink(wImg.link, sticker.id);
                                        }
                                    }
                                });

                                if (stickerGrid != null) {
                                    stickerGrid.addView(image);
                                }

                                imagePath = sticker.iconUrl;
                                // Stops the loaded drawable before setting it, so animated icons
                                // do not play inside the grid; the constructor also passes a
                                // maximum loop count of 1.
                                GlideDrawableImageViewTarget target = new GlideDrawableImageViewTarget(image, 1) {
                                    @Override
                                    public final void onResourceReady(GlideDrawable resource,
                                            GlideAnimation<? super GlideDrawable> animation) {
                                        resource.stop();
                                        super.setResource(resource);
                                    }
                                };
                                // Icons are loaded at exactly cellSize by cellSize pixels and
                                // fit-centered, matching the layout params given to the cell.
                                if (!ImageUtil.isViewDestroyed(image)) {
                                    Glide.with(image.getContext())
                                            .load(imagePath)
                                            .dontAnimate()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .override(cellSize, cellSize)
                                            .fitCenter()
                                            .into(target);
                                }
                            }
                        } else {
                            // Preload the sticker icon until the background has loaded.
                            com.nostra13.universalimageloader.core.ImageLoader im = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                            im.loadImage(imagePath, (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
                        }
                        i++;
                        if (i >= endIndex) {
                            break;
                        }
                    }
                }
            }
            // The fade-in runs only on the pass that actually built cells, not on the preload
            // pass.
            if (backgroundLoaded && stickerGrid != null) {
                stickerGrid.startAnimation(fadeInAnimation);
                return;
            }
        }
    }

    /**
     * Applies freshly fetched details: it stores them, refreshes detailsLoader so refreshTask
     * picks a state, and fills the text, images and links if the fragment is still shown. A null
     * argument is ignored.
     */
    private void onPackDetailsLoaded(WebStickerPackDetails details) {
        if (details != null) {
            stickerPackDetails = details;
            detailsLoader.refresh();
            if (isAdded() && !isHidden() && !isDetached()) {
                // With an external sticker id, the first sticker with that id and at least one
                // image gets its promo link set up. A matching sticker without images does not
                // stop the scan.
                if (!TextUtils.isEmpty(externalStickerId)) {
                    for (WebSticker sticker : details.stickers) {
                        if (TextUtils.equals(sticker.id, externalStickerId)) {
                            List<WebImage> images = sticker.images;
                            if (images != null && !images.isEmpty()) {
                                setupActionLink(images.get(0).link, sticker.id);
                                break;
                            }
                        }
                    }
                }
                // The background is square and sized from the display width minus padding on both
                // sides; for a 1080-pixel width and a 48-pixel padding it is 984 by 984.
                if (isAdded()) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    detailsActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int sidePadding = getResources().getDimensionPixelSize(R.dimen.sticker_pack_dialog_padding_side);
                    int gridSize = metrics.widthPixels - sidePadding * 2;
                    titleView.setText(stickerPackDetails.displayName);
                    WebArtist artist = stickerPackDetails.artist;
                    // A missing artist is passed to UiUtils.finishIfFalse; the artist, background,
                    // grid, avatar and link setup below runs only when that call returns false.
                    if (!UiUtils.finishIfFalse(getActivity(), artist != null, "Sticker Artist not found")) {
                        String artistFormat = getResources().getString(R.string.sticker_store_sticker_preview_artist);
                        String artistName;
                        if (artist != null) {
                            artistName = artist.name;
                        } else {
                            artistName = "";
                        }
                        artistNameView.setText(artistName);
                        artistNameView2.setText(String.format(artistFormat, artistName));
                        String backgroundUrl = stickerPackDetails.backgroundUrl;
                        // The default background is shown first. When a URL exists, its load
                        // completion sets backgroundLoaded and rebuilds the grid; a failed load
                        // only logs, leaving backgroundLoaded false. With no URL, the grid is
                        // built straight away.
                        gridBackground.setImageResource(R.drawable.store_default_bg_image);
                        ViewGroup.LayoutParams layoutParams = gridBackground.getLayoutParams();
                        layoutParams.width = gridSize;
                        layoutParams.height = gridSize;
                        if (!TextUtils.isEmpty(backgroundUrl)) {
                            gridBackground.setLayoutParams(layoutParams);
                            com.nostra13.universalimageloader.core.ImageLoader im = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                            im.displayImage(backgroundUrl, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(gridBackground), null, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                                @Override
                                public final void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                                    Logger.error("Failed to load sticker background: " + s, new Object[0]);
                                }

                                @Override
                                public final void onLoadingComplete(String s, View view, android.graphics.Bitmap bitmap) {
                                    backgroundLoaded = true;
                                    populateGrid();
                                }
                            });
                        } else {
                            backgroundLoaded = true;
                        }
                        // Runs for both cases. While the background is still loading this only
                        // preloads icons; the completion callback performs the real build.
                        populateGrid();
                        descriptionView.setText(stickerPackDetails.description);
                        artistBioView.setText(artist != null ? artist.bio : "");
                        String avatarUrl;
                        if (artist != null) {
                            avatarUrl = artist.imagePath;
                        } else {
                            avatarUrl = "";
                        }
                        // The avatar view shows a default image until the artist image loads, and
                        // it is hidden when the artist has no image path.
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            artistImageView.setImageResource(R.drawable.default_avatar);
                            artistImageView.setVisibility(View.VISIBLE);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatarUrl, artistImageView);
                        } else {
                            artistImageView.setVisibility(View.GONE);
                        }
                        final String website;
                        if (artist != null) {
                            website = artist.website;
                        } else {
                            website = "";
                        }
                        // The website link is shown and wired only for a non-empty website;
                        // openWebsite adds a scheme when one is missing.
                        if (!TextUtils.isEmpty(website)) {
                            artistWebsiteView.setVisibility(View.VISIBLE);
                            artistWebsiteView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    Logger.logGesture("Artist Web Site button clicked", StickerDetailFragment.class);
                                    openWebsite(website);
                                }
                            });
                        }
                        // The channel link appears only for a non-empty pin that InviteHelper
                        // accepts as a channel id, and only when the data model allows channels.
                        // Tapping it opens the pin under the bbmi scheme.
                        final String channelPin;
                        if (artist != null) {
                            channelPin = artist.bbmChannel.trim();
                        } else {
                            channelPin = "";
                        }
                        if (!TextUtils.isEmpty(channelPin) && InviteHelper.isChannelId(channelPin)
                                && Alaskaki.getDataModel().isChannelAllowed()) {
                            artistChannelView.setVisibility(View.VISIBLE);
                            artistChannelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View view) {
                                    Logger.logGesture("Artist Channel button clicked", StickerDetailFragment.class);
                                    openWebsite("bbmi:///" + channelPin);
                                }
                            });
                        }
                        // The separator depends only on both strings being non-empty, not on
                        // whether the channel view was actually shown.
                        if (!TextUtils.isEmpty(website) && !TextUtils.isEmpty(channelPin)) {
                            artistSeparatorView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    private void openWebsite(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Links without a scheme are opened as http.
            BrowserActivity.openLink((TextUtils.isEmpty(uri.getScheme()) ? Uri.parse("http://" + url) : uri).toString(),
                    context, "Sticker Details Artist Website");
        }
    }

    /**
     * Opens the subscription's details screen, passing the update-after-purchase flag through.
     */
    private void openSubscriptionDetails(String appId, boolean updateAfterPurchase) {
        Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
        intent.putExtra("type", AppDetailsActivity.ItemKind.SUBSCRIPTION);
        intent.putExtra("app_id", appId);
        intent.putExtra("appUpdateAfterPurchase", updateAfterPurchase);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            detailsActivity = (StickerDetailsActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be a StickerDetailsActivity");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTask.start();
    }

    @Override
    public void onPause() {
        refreshTask.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (stickerGrid != null) {
            stickerGrid.removeAllViews();
            stickerGrid = null;
        }
        if (detailsActivity != null) {
            detailsActivity = null;
        }
        artistImageView.clear();
        stickerImageView.clear();
        closeButton.setImageDrawable(null);
        gridBackground.setImageDrawable(null);
        super.onDestroy();
        Glide.clear(glideTarget);
    }

    /**
     * With no link or an empty URL, the promo bar is hidden and tapping the full-size sticker
     * closes it, as the close button does. Otherwise both the promo bar and the sticker open the
     * link and send two tracking events.
     */
    private void setupActionLink(final WebStickerLink action, final String stickerId) {
        if (action == null || TextUtils.isEmpty(action.url)) {
            promoBarView.setVisibility(View.GONE);
            stickerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.logGesture("Full sticker clicked=close", StickerDetailFragment.class);
                    Bundle args = getArguments();
                    if (!(Alaskaki.getDataModel().isShopDisabled())) {
                        showStickerImage((String) null, (Drawable) null);
                        if (args != null && args.containsKey(SHOW_STICKER_DETAIL_KEY)) {
                            args.remove(SHOW_STICKER_DETAIL_KEY);
                        }
                        Intent intent = getActivity().getIntent();
                        Bundle extras = intent != null ? intent.getExtras() : null;
                        if (extras != null) {
                            extras.remove(SHOW_STICKER_DETAIL_KEY);
                        }
                    }
                }
            });
            return;
        }
        // An empty description keeps whatever text the promo view already held.
        if (!TextUtils.isEmpty(action.description)) {
            promoTextView.setText(action.description);
        }
        promoBarView.setVisibility(View.VISIBLE);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Logger.logGesture("Sticker Action Link clicked", StickerDetailFragment.class);
                openWebsite(action.url);
                com.norvanor.adapters.trackers.EventTracker eventTracker = tracker;
                WebStickerPackDetails webStickerPackDetails = stickerPackDetails;
                WebStickerLink webStickerLink = action;
                // Event properties for the injected tracker. The license type is lower-cased, and
                // the pack id and license type are read from the current details at click time.
                Map<String, Object> buildEventMap = new HashMap<>();
                buildEventMap.put("sticker_id", stickerId);
                buildEventMap.put("sticker_pack_id", webStickerPackDetails.getItemId());
                buildEventMap.put("license_type", webStickerPackDetails.licenseType.toLowerCase());
                buildEventMap.put("promo_link", webStickerLink.url);
                BBMEvent.Builder builder = new BBMEvent.Builder();
                builder.eventName = "BBM::STICKER_SPONSORED_LINK::CLICK";
                builder.customProperties = buildEventMap;
                builder.plentyEnabled = true;
                eventTracker.initialize(builder.build());
                EventTracker stickerTracker = Alaskaki.getEventTracker();
                EventTracker.StickerSource source = viewSource;
                String itemId = stickerPackDetails.getItemId();
                String clickedStickerId = stickerId;
                String clickLink = action.url;
                // The same click is also sent to the app event tracker as JSON; a JSONException is
                // only logged.
                try {
                    JSONObject object = new JSONObject();
                    object.put(EventTracker.EventProperty.StickerPackId.toString(), itemId);
                    object.put(EventTracker.EventProperty.StickerSelectionSource.toString(), source.toString());
                    object.put(EventTracker.EventProperty.StickerId.toString(), clickedStickerId);
                    object.put(EventTracker.EventProperty.StickerClickLink.toString(), clickLink);
                    stickerTracker.trackEventNow(EventTracker.EventName.StickerActionClickEvent, object);
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        };
        promoBarView.setOnClickListener(onClickListener);
        stickerImageView.setOnClickListener(onClickListener);
    }

    /**
     * Buying starts with a network check and a fresh details fetch, with the buy button disabled
     * and the 30-second message scheduled. Without a connection, a network settings dialog is
     * shown instead.
     */
    public final void startPurchase() {
        final FragmentActivity activity = getActivity();
        if (activity != null && !isDetached()) {
            if (NetworkUtils.isNetworkConnected(activity)) {
                handler.postDelayed(showLoadingRunnable, 30000);
                buyButton.setEnabled(false);
                fetcher.fetch(stickerPackDetails.getItemId(), false, new ResultCallback<WebStickerPackDetails>() {
                    @Override
                    public void onResult(WebStickerPackDetails freshDetails) {
                        handler.removeCallbacks(showLoadingRunnable);
                        takingLongerView.setVisibility(View.GONE);
                        // A null result re-enables the button and shows an inventory-not-found
                        // snackbar.
                        if (freshDetails == null) {
                            buyButton.setEnabled(true);
                            UiUtils.showSnackbarWithDuration(getActivity(),
                                    getString(R.string.sticker_store_details_screen_inventory_not_found),
                                    0);
                            return;
                        }

                        // If the item id, SKU or license type changed since the screen loaded, the
                        // fresh details replace the old ones and no purchase is started.
                        if (!TextUtils.equals(stickerPackDetails.getItemId(), freshDetails.getItemId())
                                || !TextUtils.equals(stickerPackDetails.sku, freshDetails.sku)
                                || !TextUtils.equals(stickerPackDetails.licenseType, freshDetails.licenseType)) {
                            stickerPackDetails = freshDetails;
                            detailsLoader.refresh();
                            return;
                        }

                        // Passing the first license check validates a purchase built from the SKU
                        // directly, without the store. Passing the second check, with the activity
                        // still attached, launches a payment flow.
                        if (matchesCode(stickerPackDetails, "A2CDA")) {
                            validatePurchase(new BillingError(stickerPackDetails.sku), true, false);
                        } else if (matchesCode(stickerPackDetails, "bnx6") && detailsActivity != null) {
                            // With carrier billing available for the pack, a dialog lets the user
                            // choose a method; dismissing it re-enables the buy and close buttons.
                            if (PaymentController.isCarrierBillingAvailable(stickerPackDetails.bangoContentId)) {
                                PaymentDialog dialog = PaymentDialog.newInstance();
                                dialog.loadOptions();
                                dialog.optionListener = new PaymentDialog.OptionSelectedListener() {
                                    @Override
                                    public final void onOptionSelected(int option) {
                                        if (option == PaymentDialog.PaymentMethod.GOOGLE_PLAY) {
                                            launchPurchase(true);
                                        } else if (option == PaymentDialog.PaymentMethod.BLACKBERRY) {
                                            launchPurchase(false);
                                        }
                                    }
                                };
                                dialog.dismissListener = new PaymentDialog.DismissListener() {
                                    @Override
                                    public final void onDismissed() {
                                        Logger.logGesture("Payment dialog back button click", StickerDetailFragment.class);
                                        buyButton.setEnabled(true);
                                        detailsActivity.setCloseEnabled(true);
                                    }
                                };
                                dialog.show(getActivity());
                            } else {
                                // The buy and close buttons stay enabled only if the in-app
                                // purchase could not be launched.
                                boolean b;
                                if (PaymentController.launchPurchase(getActivity(), purchaseListener, stickerPackDetails.sku, price, "inapp")) {
                                    b = false;
                                } else {
                                    b = true;
                                }
                                buyButton.setEnabled(b);
                                detailsActivity.setCloseEnabled(b);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorId) {
                        handler.removeCallbacks(showLoadingRunnable);
                        takingLongerView.setVisibility(View.GONE);
                        // Error id 1 toasts an invalid-pack message and finishes the activity; any
                        // other error re-enables the button and shows the snackbar.
                        switch (errorId) {
                            case 1:
                                Toast.makeText(
                                        context,
                                        Alaskaki.getInstance().getResources().getString(R.string.sticker_store_invalid_pack_id),
                                        Toast.LENGTH_LONG).show();
                                getActivity().finish();
                                return;
                            default:
                                buyButton.setEnabled(true);
                                UiUtils.showSnackbarWithDuration(
                                        getActivity(), Alaskaki.getInstance().getResources().getString(R.string.sticker_store_details_screen_inventory_not_found),
                                        0);
                                return;
                        }
                    }
                });
            } else {
                NetworkUtils.showNetworkSettingsDialog(activity);
            }
        }
    }

    /**
     * true launches the in-app store purchase for the SKU; false launches the carrier purchase
     * with the item id, carrier content id, price and SKU. Buy and close are disabled only when
     * the launch succeeds.
     */
    private void launchPurchase(boolean inApp) {
        boolean enabled;
        if (inApp) {
            enabled = !PaymentController.launchPurchase(getActivity(), purchaseListener, stickerPackDetails.sku, price, "inapp");
        } else {
            enabled = !PaymentController.launchCarrierPurchase(getActivity(), purchaseListener, stickerPackDetails.getItemId(),
                    stickerPackDetails.bangoContentId, price, stickerPackDetails.sku);
        }
        buyButton.setEnabled(enabled);
        detailsActivity.setCloseEnabled(enabled);
    }

    /**
     * A null item is ignored. Otherwise the single item is validated, with the 30-second message
     * pending; a valid item marks the purchase done and starts watching a download task for
     * packId, and an invalid one reverts the state and toasts.
     */
    private void validatePurchase(final BillingError item, final boolean showNotification, boolean subscribed) {
        if (item != null) {
            handler.postDelayed(showLoadingRunnable, 30000);
            PaymentController.validatePurchases(
                    Collections.singletonList(item),
                    subscribed,
                    new PaymentController.ValidationCallback() {
                        @Override
                        public final void onComplete() {
                            handler.removeCallbacks(showLoadingRunnable);
                            takingLongerView.setVisibility(View.GONE);
                            if (item.isValid()) {
                                onPurchaseValidated(showNotification);
                                ConditionalMonitor.startWatching(
                                        StickerDownloadTask.create(
                                                Alaskaki.getInstance().getAppComponent(),
                                                packId
                                        ));
                            } else {
                                onPurchaseFailed(true);
                                UiUtils.showTwoPartToast(
                                        R.string.sticker_store_details_screen_purchase_invalid,
                                        R.string.store_title);
                            }
                        }
                    });
        }
    }

    /**
     * The state moves to RESTORING, which shows the spinner. When updateAfterPurchase was
     * requested, the activity result carries the purchased pack id. The success is reported, and
     * the notification dialog is offered only while the activity is not finishing.
     */
    private void onPurchaseValidated(Boolean showNotification) {
        applyState(DetailState.RESTORING);
        Bundle bundle = getArguments();
        boolean updateAfterPurchase = bundle != null && bundle.getBoolean(UPDATE_AFTER_PURCHASE_KEY, false);
        final FragmentActivity activity = getActivity();
        if (updateAfterPurchase && activity != null) {
            Intent result = new Intent();
            result.putExtra("purchasedStickerPackId", stickerPackDetails.getItemId());
            activity.setResult(Activity.RESULT_OK, result);
        }
        reportPurchaseResult(EventTracker.PurchaseResult.True);
        if (showNotification && activity != null && !activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.BBMAppTheme_dialog);
            // The broadcast message is formatted with the pack's item id. Only the positive button
            // sends it, and only after dismissing the dialog.
            final String message = getString(
                    R.string.sticker_store_sticker_purchase_notification_message,
                    stickerPackDetails.getItemId());
            builder.setTitle(R.string.sticker_store_sticker_purchase_notification_dialog_heading)
                    .setMessage(R.string.sticker_store_sticker_purchase_notification_dialog_line)
                    .setNegativeButton(R.string.button_skip,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog,
                                                          int id) {
                                    dialog.dismiss();
                                    Alaskaki.getDataModel().sendRequest(ApiClient.Requests.personalMessageBroadcast(message));
                                }
                            })
                    .getContext();
            final AlertDialog dialog = builder.create();
            // The dialog is shown from a posted runnable, and the activity is checked again there
            // because it may have started finishing in between.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (activity != null && !activity.isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * A failed validation picks the state from the pack: SUBSCRIBED for subscriptions, BLOCKED
     * when the license check passes, otherwise CANCELLED. A failed launch only re-enables the buy
     * button. Each case reports a different result.
     */
    private void onPurchaseFailed(boolean validationFailed) {
        if (validationFailed) {
            applyState(stickerPackDetails.isSubscription()
                    ? DetailState.SUBSCRIBED
                    : matchesCode(stickerPackDetails, "x3x45") ? DetailState.BLOCKED : DetailState.CANCELLED);
            reportPurchaseResult(EventTracker.PurchaseResult.Failed);
        } else {
            buyButton.setEnabled(true);
            reportPurchaseResult(EventTracker.PurchaseResult.False);
        }
    }

    /**
     * Color 0 is fully transparent, so the label disappears while the progress bar sits over the
     * button. Passing false restores the saved colors and hides the bar.
     */
    private void setBuyInProgress(boolean isInProgress) {
        if (isInProgress) {
            buyButton.setTextColor(0);
            progressBar.setVisibility(View.VISIBLE);
            return;
        }
        buyButton.setTextColor(buyTextColors);
        progressBar.setVisibility(View.GONE);
    }

    // Checks the pack's license type against the given code.
    static boolean matchesCode(WebStickerPackDetails details, String code) {
        // Returns false for null details, an empty license type, or a license type longer than 4
        // characters. Otherwise an expected string of length+1 characters is built from the table
        // and compared, read in base 36, against the license type read as a base-80 number.
        boolean result = false;
        StringBuffer expected = new StringBuffer(5);
        if (!(details == null || TextUtils.isEmpty(details.licenseType))) {
            if (details.licenseType.length() <= 4) {
                int i = 0;
                // Only the parity of the code's length is used: it selects whether the even or the
                // odd positions of the table are read.
                int offset = code.length() % 2;
                String coded = details.licenseType;
                String table = "b8dd3osvpux1pu";
                int length = coded.length();
                // Character i2 of the expected string is the table character at index 2*i2+offset,
                // so a 4-character license type reads 5 table characters.
                for (int i2 = 0; i2 < length + 1; i2++) {
                    expected = expected.append(table.charAt((i2 * 2) + offset));
                }
                BigInteger b = BigInteger.ZERO;
                BigInteger base = BigInteger.valueOf(80);
                while (i < length) {
                    // Each license character, taken as a byte minus 43, is one base-80 digit, with
                    // the most significant digit first.
                    b = b.multiply(base).add(BigInteger.valueOf((byte) coded.charAt(i) - 43));
                    i++;
                }
                result = new BigInteger(expected.toString(), 36).equals(b);
            }
        }
        return result;
    }

    /**
     * Updates the buy button for the requested state and then records it. Once OWNED is reached,
     * every call is ignored. Unknown values change no UI but are still stored.
     */
    private void applyState(int state) {
        if (this.detailState != DetailState.OWNED) {
            switch (state) {
                // These two states only record themselves and leave the button as it is.
                case DetailState.INITIAL /*1*/:
                case DetailState.INSTALLING /*7*/:
                    break;
                // Install state: the button opens a dialog. Install validates the stored purchase
                // without a notification, restore asks the store to restore purchases, and cancel
                // or back returns to CANCELLED, which re-enables the button.
                case DetailState.CANCELLED /*2*/:
                    if (isAdded()) {
                        buyButton.setText(getResources().getString(R.string.sticker_store_details_screen_purchase_install));
                    }
                    buyButton.setEnabled(true);
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Logger.logGesture("Install Button clicked", StickerDetailFragment.class);
                            buyButton.setEnabled(false);
                            Dialog installDialog = new Dialog(context, R.style.AppSplashDialog) {
                                @Override
                                protected final void onCreate(Bundle savedInstanceState) {
                                    super.onCreate(savedInstanceState);
                                    setContentView(R.layout.dialog_stickerpack_install_or_restore);
                                    setTitle(R.string.store_title);
                                    ((Button) findViewById(R.id.stickerpack_install)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            dismiss();
                                            validatePurchase(purchase, false, false);
                                        }
                                    });
                                    ((Button) findViewById(R.id.stickerpack_restore)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            dismiss();
                                            // Restoring shows the spinner through RESTORING and
                                            // schedules the 30-second message; the result comes
                                            // back through the controller, not through this
                                            // dialog.
                                            handler.postDelayed(showLoadingRunnable, 30000);
                                            getActivity();
                                            PaymentController.restorePurchases();
                                            applyState(DetailState.RESTORING);
                                        }
                                    });
                                    ((Button) findViewById(R.id.stickerpack_cancel)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public final void onClick(View v) {
                                            cancel();
                                        }
                                    });
                                    setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public final void onCancel(DialogInterface dialog) {
                                            applyState(DetailState.CANCELLED);
                                        }
                                    });
                                }
                            };
                            installDialog.show();
                        }
                    });
                    setBuyInProgress(false);
                    break;
                // Keeps the button disabled with its label hidden under the spinner while a
                // validation or restore is running.
                case DetailState.RESTORING /*3*/:
                    buyButton.setEnabled(false);
                    setBuyInProgress(true);
                    break;
                // Final state: shows the installed label with the button disabled. Once it is
                // recorded, applyState accepts no further changes.
                case DetailState.OWNED /*4*/:
                    if (isAdded()) {
                        buyButton.setText(getResources().getString(R.string.sticker_store_details_screen_purchase_installed));
                    }
                    buyButton.setEnabled(false);
                    buyButton.setVisibility(View.VISIBLE);
                    setBuyInProgress(false);
                    break;
                // The not-available label with a disabled button, shown for billing errors,
                // unknown SKUs and a disabled shop.
                case DetailState.ERROR /*5*/:
                    if (isAdded()) {
                        buyButton.setText(getResources().getString(R.string.sticker_store_details_screen_purchase_not_available));
                    }
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setEnabled(false);
                    setBuyInProgress(false);
                    break;
                // Shows the free label, and the button runs startPurchase, which rechecks the
                // details before buying.
                case DetailState.BLOCKED /*6*/:
                    if (isAdded()) {
                        buyButton.setText(getResources().getString(R.string.sticker_store_details_screen_purchase_free));
                    }
                    buyButton.setEnabled(true);
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Logger.logGesture("Purchase (FREE) Button clicked", StickerDetailFragment.class);
                            startPurchase();
                        }
                    });
                    setBuyInProgress(false);
                    break;
                // The label was already set to the price by the inventory callback before this
                // state was applied.
                case DetailState.PRICED /*8*/:
                    buyButton.setEnabled(true);
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Logger.logGesture("Purchase Button clicked", StickerDetailFragment.class);
                            startPurchase();
                        }
                    });
                    setBuyInProgress(false);
                    break;
                // Get button for subscription packs. It uses the first subscription id, or
                // "sticker_club" when the list is empty, and waits until the user is subscribed
                // and contacts have loaded. It then validates an owned subscription or opens the
                // subscription details.
                case DetailState.SUBSCRIBED /*9*/:
                    if (isAdded()) {
                        buyButton.setText(getResources().getString(R.string.sticker_store_details_screen_purchase_get));
                    }
                    buyButton.setEnabled(true);
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            Logger.logGesture("Get Button clicked", StickerDetailFragment.class);
                            if (stickerPackDetails.isSubscription()) {
                                List<String> subs = stickerPackDetails.subscriptions;
                                final String subId = subs.isEmpty() ? "sticker_club" : (String) subs.get(0);
                                Bundle args = getArguments();
                                final boolean update = args != null && args.getBoolean(UPDATE_AFTER_PURCHASE_KEY, false);
                                if (!TextUtils.isEmpty(subId)) {
                                    ConditionalMonitor.startWatching(new Condition() {
                                        @Override
                                        public final boolean test() throws ObservableException {
                                            boolean z = false;
                                            if (Alaskaki.getDataModel().isSubscribed()
                                                    && !Alaskaki.getDataModel().getContacts().isPending()) {
                                                StoreCollection storeItem = StoreUtils.findStoreItem(subId);
                                                if (storeItem != null) {
                                                    if (storeItem.purchased) {
                                                        BillingError billingError = new BillingError(stickerPackDetails.sku);
                                                        billingError.subscription = true;
                                                        validatePurchase(billingError, true, true);
                                                    } else {
                                                        openSubscriptionDetails(subId, update);
                                                    }
                                                } else {
                                                    openSubscriptionDetails(subId, update);
                                                }
                                                // The condition returns true only after it has acted
                                                // once, at which point the watch has done its single
                                                // job.
                                                z = true;
                                            }
                                            return z;
                                        }
                                    });
                                }
                            }
                        }
                    });
                    setBuyInProgress(false);
                    break;
                default:
                    break;
            }
            this.detailState = state;
        }
    }

    /**
     * Sends the price for packs that pass the license check and "Free" for all others, together
     * with the source, grid location and external sticker id captured from the arguments.
     */
    private void reportPurchaseResult(EventTracker.PurchaseResult result) {
        Alaskaki.getEventTracker().trackStickerPurchase(
                stickerPackDetails.getItemId(),
                matchesCode(stickerPackDetails, "acSF2dc4") ? price : "Free",
                viewSource,
                result,
                storeGridLocation,
                externalStickerId);
    }

    /**
     * Integer constants for the detail states, numbered 1 to 9. values() returns a clone, so
     * callers cannot change the shared array.
     */
    static final class DetailState {
        public static final int INITIAL = 1;
        private static final int[] allStates;
        public static final int BLOCKED = 6;
        public static final int CANCELLED = 2;
        public static final int ERROR = 5;
        public static final int INSTALLING = 7;
        public static final int OWNED = 4;
        public static final int PRICED = 8;
        public static final int RESTORING = 3;
        public static final int SUBSCRIBED = 9;

        static {
            allStates = new int[]{INITIAL, CANCELLED, RESTORING, OWNED, ERROR, BLOCKED, INSTALLING, PRICED, SUBSCRIBED};
        }

        public static int[] values() {
            return (int[]) allStates.clone();
        }

        protected DetailState() {
        }
    }
}
