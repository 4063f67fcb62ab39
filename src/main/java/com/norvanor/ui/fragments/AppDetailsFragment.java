/*
 * Shows one store item (an app, a web item or a subscription) fetched by id, fills the detail
 * views, and drives the single buy button through launching, purchasing and validating it.
 * onCreateView reads the arguments and starts a fetch. AppFetchCallback then fills the views,
 * queries billing inventory for each sub SKU, and starts subscriptionCheckTask, which waits for
 * the subscription list and inventoryReady before it enables the button or moves on to
 * confirmation. A tap on the button branches on the item type: APP opens an invocation or
 * installation URL, WEB builds a URL once the self user's share state is known, and SUB opens
 * payment options. A finished purchase flows through purchaseListener into verifyPurchase and then
 * into PurchaseValidationCallback, which picks the next screen. State shared across these steps
 * includes app, purchase, pendingSku, inventoryFailed and gotoPurchase, plus a handler that shows
 * a delayed notice 30 seconds after validation starts.
 */
package com.norvanor.ui.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ComputedValue;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.StoreCollection;
import com.norvanor.chat.UserProfile;
import com.norvanor.diagnostics.EventTracker;
import com.norvanor.log.Logger;
import com.norvanor.store.PaymentController;
import com.norvanor.store.StoreUtils;
import com.norvanor.store.billing.BillingHandler;
import com.norvanor.store.billing.model.BillingResult;
import com.norvanor.store.billing.model.InAppBillingHelper;
import com.norvanor.store.billing.model.Inventory;
import com.norvanor.store.billing.model.BillingError;
import com.norvanor.store.dataobjects.WebAppAttribute;
import com.norvanor.store.dataobjects.WebAppDetails;
import com.norvanor.store.dataobjects.WebSubSkus;
import com.norvanor.store.dataobjects.WebVendor;
import com.norvanor.store.http.AppLinkDetailFetcher;
import com.norvanor.store.http.AttributionFetcher;
import com.norvanor.store.http.ResultCallback;
import com.norvanor.store.http.SubscriptionsDetailFetcher;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.activities.AppDetailsActivity;
import com.norvanor.ui.activities.AppSubscriptionConfirmationActivity;
import com.norvanor.ui.activities.AppWebViewActivity;
import com.norvanor.ui.activities.BrowserActivity;
import com.norvanor.ui.activities.CustomPinSubscriptionActivity;
import com.norvanor.ui.activities.GenericTextActivity;
import com.norvanor.ui.activities.InAppUpgradeActivity;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.ui.dialogs.PaymentDialog;
import com.norvanor.util.NetworkUtils;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.UrlFetcher;
import com.norvanor.util.image.ImageCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppDetailsFragment extends Fragment implements PaymentDialog.DismissListener {
    /**
     * Loaded item details. The field stays null until AppFetchCallback gets a non-null result, and
     * it is read by appProvider, both monitors and every click handler.
     */
    WebAppDetails app;
    /**
     * Set by the cast in onAttach and cleared in onDestroy. It supplies window metrics for image
     * sizing, the context for UrlFetcher, and setCloseEnabled while a payment flow is running.
     */
    AppDetailsActivity detailsActivity;
    /**
     * verifyPurchase posts this with a 30000 ms delay. PurchaseValidationCallback and refreshTask
     * remove it, so the notice appears only if validation has not answered by then.
     */
    Runnable purchaseTimeoutRunnable;
    /**
     * Set to true when any inventory query fails or billing is unavailable. subscriptionCheckTask
     * then skips the price checks and shows the inventory error.
     */
    boolean inventoryFailed;
    /**
     * Monitor created on each WEB button tap. It sets this field back to null after it launches
     * the URL, and onPause stops it if it is still running.
     */
    ConditionalMonitor webTask;
    /**
     * Last purchase record known to the fragment. purchaseListener and RestorePurchaseCallback set
     * it, response code 7 clears it, and SubscribeClickListener validates it again on a retry tap.
     */
    BillingError purchase;
    /**
     * Read from the "gotoPurchase" argument. While it is true, subscriptionCheckTask validates
     * even an already active subscription instead of jumping to confirmation, and it opens the
     * purchase options once, then resets the flag.
     */
    private boolean gotoPurchase;
    /**
     * Used for every item type except APPLINK. No code in this class assigns it, so it must be set
     * before onCreateView reaches the fetch.
     */
    SubscriptionsDetailFetcher subscriptionsFetcher;
    LinearLayout infoContainer;
    TextView clickableLinkView;
    ProgressBar progressBar;
    Button buyButton;
    Context context;
    TextView descriptionView;
    TextView artistBioView;
    ImageView appImageView;
    TextView titleView;
    TextView artistNameView;
    TextView artistNameSecondaryView;
    /**
     * Used only when the "type" argument is APPLINK. Like subscriptionsFetcher, it is not assigned
     * in this class and must be set before onCreateView fetches.
     */
    AppLinkDetailFetcher appLinkFetcher;
    ObservingImageView artistImageView;
    TextView artistWebsiteView;
    /**
     * Static, so every instance shares one model. Both monitors read isSubscribed and getContacts
     * from it, and the share dialog sends its broadcast request through it.
     */
    private static final BbmdsModel dataModel = Alaskaki.getDataModel();
    private PaymentController billingHelper;
    /**
     * Set by subscriptionCheckTask to the entry in the data model's list whose id matches the app.
     * It decides silent validation of owned purchases, the repurchase warning in the duration
     * dialog, and stays null until that lookup runs.
     */
    private StoreCollection subscription;
    TextView artistChannelView;
    private TextView longerThanExpectedView;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment.
     */
    Handler handler;
    View errorView;
    TextView artistSeparatorView;
    View loadingContainer;
    /**
     * Started once, at the end of a successful AppFetchCallback.onResult, and stopped in
     * onDestroy.
     */
    final ConditionalMonitor subscriptionCheckTask;
    private UrlFetcher downloadHelper;
    private String appId;
    /**
     * Replaced from the "type" argument in onCreateView. APPLINK selects appLinkFetcher, and any
     * other value selects subscriptionsFetcher.
     */
    private AppDetailsActivity.ItemKind appType = AppDetailsActivity.ItemKind.UNSPECIFIED;
    /**
     * Taken from the "viewSource" argument. It falls back to FullVG when the argument is missing
     * or holds null.
     */
    private EventTracker.StoreSource viewSource = EventTracker.StoreSource.FullVG;
    /**
     * Starts false. It becomes true when the first inventory callback arrives or when billing is
     * reported unavailable, and subscriptionCheckTask will not check prices before then.
     */
    final ObservableValue<Boolean> inventoryReady;
    /**
     * SKU of the duration option the user picked last. After response code 7 it is used to query
     * the inventory again, and RestorePurchaseCallback clears it.
     */
    String pendingSku;
    /**
     * Runs between onResume and onPause to restore the subscribe button state for SUB items.
     */
    private final ConditionalMonitor refreshTask;
    /**
     * Passed to both PaymentController.launchPurchase and launchCarrierPurchase, so both payment
     * routes end in the same handling.
     */
    private BillingHandler.PurchaseCallback purchaseListener;
    /**
     * Wraps the app field so that refreshTask reads the loaded details through a computed value.
     */
    private final ComputedValue<WebAppDetails> appProvider;

    /* Shows the "taking longer than expected" notice when a purchase does not finish in time. */
    final class PurchaseTimeoutRunnable implements Runnable {
        PurchaseTimeoutRunnable() {
        }

        @Override
        public final void run() {
            // getResources and the views need an attached fragment, so a late timeout that fires
            // after detaching does nothing.
            if (!AppDetailsFragment.this.isAdded() || AppDetailsFragment.this.isDetached()) {
                return;
            }
            AppDetailsFragment.this.infoContainer.setVisibility(View.VISIBLE);
            AppDetailsFragment.this.progressBar.setVisibility(View.VISIBLE);
            AppDetailsFragment.this.longerThanExpectedView.setText(AppDetailsFragment.this.getResources().getString(R.string.sticker_store_purchase_taking_longer_than_expected));
            // Records the app id that timed out in the tracker's subscription data. If
            // getSubscriptionData returns null, the assignment throws and the exception is only
            // logged.
            EventTracker eventTracker = Alaskaki.getEventTracker();
            String timedOutAppId = AppDetailsFragment.this.appId;
            EventTracker.SubscriptionPurchaseData data = eventTracker.getSubscriptionData();
            try {
                data.timeOut = timedOutAppId;
            } catch (NullPointerException ne) {
                Logger.logJson(ne);
            }
        }
    }

    /**
     * Turns the payment method chosen in PaymentDialog into the boolean flag of
     * showSubscriptionDurations. Selections other than GOOGLE_PLAY and BLACKBERRY are ignored.
     */
    class PaymentTypeListener implements PaymentDialog.OptionSelectedListener {
        PaymentTypeListener() {
        }

        @Override
        public final void onOptionSelected(int selection) {
            if (selection == PaymentDialog.PaymentMethod.GOOGLE_PLAY) {
                AppDetailsFragment.this.showSubscriptionDurations(true);
            } else if (selection == PaymentDialog.PaymentMethod.BLACKBERRY) {
                AppDetailsFragment.this.showSubscriptionDurations(false);
            }
        }
    }

    /**
     * Given to PaymentController.validatePurchases by verifyPurchase. showMessage is true only for
     * a purchase that has just finished in purchaseListener, and false for restores and retries.
     */
    class PurchaseValidationCallback implements PaymentController.ValidationCallback {
        final BillingError validatedPurchase;
        final Boolean showMessage;

        PurchaseValidationCallback(BillingError purchase, Boolean showMessage) {
            this.validatedPurchase = purchase;
            this.showMessage = showMessage;
        }

        @Override
        public final void onComplete() {
            // The progress UI and the pending timeout notice are cleared before branching, so none
            // of the three outcomes leaves the 30-second notice armed.
            AppDetailsFragment.this.infoContainer.setVisibility(View.GONE);
            AppDetailsFragment.this.progressBar.setVisibility(View.GONE);
            AppDetailsFragment.this.handler.removeCallbacks(AppDetailsFragment.this.purchaseTimeoutRunnable);
            if (this.validatedPurchase.isPurchased()) {
                AppDetailsFragment.this.updateBuyButton(R.string.app_store_details_screen_subscribed_button, null, false);
                // When the caller asked for appUpdateAfterPurchase, the activity reports result -1
                // (Activity.RESULT_OK) with the purchased id so the caller can react.
                Bundle args = AppDetailsFragment.this.getArguments();
                boolean appUpdateAfterPurchase = false;
                if (args != null) {
                    appUpdateAfterPurchase = args.getBoolean("appUpdateAfterPurchase", false);
                }
                Activity activity = AppDetailsFragment.this.getActivity();
                if (appUpdateAfterPurchase && activity != null) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("purchasedAppId", AppDetailsFragment.this.app.getItemId());
                    activity.setResult(-1, resultIntent);
                }
                // PRIVACY_CONTROL, NO_ADS and STICKER_CLUB show the share dialog only when
                // showMessage is true; with false they leave the user on this screen. VANITY_PIN
                // goes to PIN creation or confirmation, and every other feature opens the upgrade
                // screen and finishes the activity.
                StoreUtils.StoreFeature feature = StoreUtils.StoreFeature.fromKey(AppDetailsFragment.this.app.getItemId());
                if (feature == StoreUtils.StoreFeature.PRIVACY_CONTROL) {
                    if (this.showMessage.booleanValue() && activity != null) {
                        AppDetailsFragment.this.showShareDialog(AppDetailsFragment.this.getString(R.string.subscription_privacy_and_control), AppDetailsFragment.this.getString(R.string.subscription__privacy_and_control_status_message));
                    }
                } else if (feature == StoreUtils.StoreFeature.NO_ADS) {
                    if (this.showMessage.booleanValue() && activity != null) {
                        AppDetailsFragment.this.showShareDialog(AppDetailsFragment.this.getString(R.string.subscription_no_adds_share), AppDetailsFragment.this.getString(R.string.subscription_no_adds_status_message));
                    }
                } else if (feature == StoreUtils.StoreFeature.STICKER_CLUB) {
                    if (this.showMessage.booleanValue() && activity != null) {
                        AppDetailsFragment.this.showShareDialog(AppDetailsFragment.this.getString(R.string.subscription_sticker_club_share), AppDetailsFragment.this.getString(R.string.subscription_sticker_club_status_message));
                    }
                } else if (feature == StoreUtils.StoreFeature.VANITY_PIN) {
                    AppDetailsFragment.this.openSubscriptionConfirmation();
                } else if (feature != StoreUtils.StoreFeature.PRIVACY_CONTROL) {
                    AppDetailsFragment.this.launchUpgrade();
                    AppDetailsFragment.this.closeActivity();
                }
                // Success is tracked with the order id and validation state, whatever feature
                // branch ran above.
                Alaskaki.getEventTracker().trackSubscriptionPurchase(this.validatedPurchase.orderId, this.validatedPurchase.validationState.toString(), EventTracker.PurchaseResult.True);
            } else if (this.validatedPurchase.validationState == BillingError.ValidationState.INVALID_ALREADY_USED) {
                if (AppDetailsFragment.this.isAdded() && !AppDetailsFragment.this.isDetached()) {
                    if (!(AppDetailsFragment.this.buyButton == null || !AppDetailsFragment.this.isAdded() || AppDetailsFragment.this.isDetached())) {
                        AppDetailsFragment.this.buyButton.setText(AppDetailsFragment.this.getResources().getString(R.string.app_store_details_screen_subscribe_button));
                        AppDetailsFragment.this.longerThanExpectedView.setText(AppDetailsFragment.this.getResources().getString(R.string.billing_google_error_message_body));
                        AppDetailsFragment.this.buyButton.setEnabled(false);
                        AppDetailsFragment.this.buyButton.setVisibility(View.VISIBLE);
                        AppDetailsFragment.this.infoContainer.setVisibility(View.VISIBLE);
                        AppDetailsFragment.this.progressBar.setVisibility(View.GONE);
                        AppDetailsFragment.this.longerThanExpectedView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Any other validation result re-enables the button with SubscribeClickListener,
                // so a tap retries the same stored purchase, and the failure is tracked.
                AppDetailsFragment.this.setSubscribeButtonState(true);
                UiUtils.showTwoPartToast(R.string.store_generic_billing_error, R.string.shop_subscriptions);
                Alaskaki.getEventTracker().trackSubscriptionPurchase(this.validatedPurchase.orderId, this.validatedPurchase.validationState.toString(), EventTracker.PurchaseResult.Failed);
            }
        }
    }

    class SubscribeClickListener implements View.OnClickListener {
        SubscribeClickListener() {
        }

        @Override
        public final void onClick(View v) {
            Logger.logGesture("Subscribe Button clicked", StickerDetailFragment.class);
            AppDetailsFragment.this.buyButton.setEnabled(false);
            AppDetailsFragment.this.verifyPurchase(AppDetailsFragment.this.purchase, Boolean.valueOf(false));
        }
    }

    /**
     * On OK it continues to confirmation and broadcasts a personal message. The appLocator it
     * holds is the status message string that PurchaseValidationCallback passed to
     * showShareDialog.
     */
    class SharePositiveListener implements DialogInterface.OnClickListener {
        final String appLocator;

        SharePositiveListener(String appLocator) {
            this.appLocator = appLocator;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            AppDetailsFragment.this.openSubscriptionConfirmation();
            dataModel.sendRequest(BbmdsModel.DefaultModel.personalMessageBroadcast(this.appLocator));
        }
    }

    /**
     * Skip still continues to confirmation; only the broadcast is left out.
     */
    class ShareNegativeListener implements DialogInterface.OnClickListener {
        ShareNegativeListener() {
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            AppDetailsFragment.this.openSubscriptionConfirmation();
        }
    }

    /**
     * Used after purchase response code 7. It looks for the pending SKU in the third inventory
     * argument and validates that purchase without the share message.
     */
    private class RestorePurchaseCallback implements InAppBillingHelper.PurchaseListener {
        private final String sku;
        private final AppDetailsFragment fragment;

        public RestorePurchaseCallback(AppDetailsFragment appDetailsFragment, String sku) {
            this.fragment = appDetailsFragment;
            this.sku = sku;
        }

        @Override
        public final void onInventoryLoaded(BillingResult result, Inventory inventory, Inventory inventory1) {
            if (result.isSuccess() && inventory1 != null && inventory1.hasSku(this.sku)) {
                this.fragment.purchase = inventory1.getPurchase(this.sku);
                this.fragment.verifyPurchase(this.fragment.purchase, Boolean.valueOf(false));
            } else {
                this.fragment.setSubscribeButtonState(true);
            }
            this.fragment.pendingSku = null;
        }
    }

    /**
     * Receives the result of the item fetch. onResult gets a WebAppDetails or null, and onError
     * gets a numeric code.
     */
    private class AppFetchCallback implements ResultCallback {
        private final AppDetailsFragment fragment;

        private AppFetchCallback(AppDetailsFragment appDetailsFragment) {
            this.fragment = appDetailsFragment;
        }

        @Override
        public final void onResult(Object result) {
            WebAppDetails app = (WebAppDetails) result;
            // The loading spinner is hidden on every outcome. A null result only shows the error
            // view and never starts subscriptionCheckTask.
            this.fragment.loadingContainer.setVisibility(View.GONE);
            if (app == null) {
                this.fragment.errorView.setVisibility(View.VISIBLE);
            } else {
                // app is stored even when the fragment has detached, so the billing queries and
                // subscriptionCheckTask below still run without the views being filled.
                this.fragment.app = app;
                if (this.fragment.isAdded() && !this.fragment.isDetached()) {
                    String channelPin = null;
                    if (this.fragment.isAdded() && this.fragment.app != null) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        this.fragment.detailsActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int imagePadding = this.fragment.getResources().getDimensionPixelSize(R.dimen.sticker_pack_dialog_padding_side);
                        // The placeholder is made square at screen width minus the side padding.
                        // For example, 1080 px minus 2 × 16 px gives 1048 px. With an image URL,
                        // the height is WRAP_CONTENT instead.
                        int imageWidth = metrics.widthPixels - (imagePadding * 2);
                        this.fragment.titleView.setText(this.fragment.app.displayName);
                        WebVendor vendor = this.fragment.app.vendor;
                        // The view filling runs only when UiUtils.finishIfFalse returns false for
                        // the vendor check. The vendor null fallbacks below still guard each read.
                        if (!UiUtils.finishIfFalse(this.fragment.getActivity(), vendor != null, "App Vendor not found")) {
                            // A null vendor gives empty artist names, and the secondary line
                            // formats that empty name into its template.
                            String nullableArtistName = vendor != null ? vendor.name : "";
                            this.fragment.artistNameView.setText(nullableArtistName);
                            this.fragment.artistNameSecondaryView.setText(String.format(this.fragment.getResources().getString(R.string.sticker_store_sticker_preview_artist), new Object[]{nullableArtistName}));
                            String imageUrl = this.fragment.app.imageUrl;
                            // The default background is set first, so it shows while a remote
                            // image loads and stays when there is no URL.
                            this.fragment.appImageView.setImageResource(R.drawable.store_default_bg_image);
                            ViewGroup.LayoutParams layoutParams = this.fragment.appImageView.getLayoutParams();
                            if (TextUtils.isEmpty(imageUrl)) {
                                layoutParams.height = imageWidth;
                            } else {
                                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                ImageLoader.getInstance().displayImage(imageUrl, this.fragment.appImageView);
                            }
                            this.fragment.descriptionView.setText(this.fragment.app.description);
                            this.fragment.artistBioView.setText(vendor != null ? vendor.description : "");
                            String artistImageUrl = vendor != null ? vendor.imageUrl : null;
                            // The artist image is hidden without a URL and loaded through the
                            // shared ImageLoader otherwise.
                            if (TextUtils.isEmpty(artistImageUrl)) {
                                this.fragment.artistImageView.setVisibility(View.GONE);
                            } else {
                                this.fragment.artistImageView.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(artistImageUrl, this.fragment.artistImageView);
                            }
                            String artistWebsiteUrl = vendor != null ? vendor.websiteUrl : null;
                            // The website and channel links show only with non-empty values, and
                            // the separator between them shows only when both are present.
                            if (!TextUtils.isEmpty(artistWebsiteUrl)) {
                                this.fragment.artistWebsiteView.setVisibility(View.VISIBLE);
                                this.fragment.artistWebsiteView.setOnClickListener(new VendorWebsiteClickListener(this.fragment, artistWebsiteUrl));
                            }
                            if (vendor != null) {
                                channelPin = vendor.bbmChannelPin;
                            }
                            if (!TextUtils.isEmpty(channelPin)) {
                                this.fragment.artistChannelView.setVisibility(View.VISIBLE);
                                this.fragment.artistChannelView.setOnClickListener(new ArtistChannelClickListener(this.fragment, channelPin));
                            }
                            if (!(TextUtils.isEmpty(artistWebsiteUrl) || TextUtils.isEmpty(channelPin))) {
                                this.fragment.artistSeparatorView.setVisibility(View.VISIBLE);
                            }
                            // Label choice: a "SUB" type gives subscribe. Otherwise an empty
                            // custom label gives open when either URL exists, or a disabled
                            // not-available label. With a custom label, buttonText stays 0 and
                            // updateBuyButton uses the custom text.
                            String customLabel = this.fragment.app.buttonLabel;
                            int buttonText = 0;
                            boolean buttonEnabled = true;
                            if ("SUB".equals(this.fragment.app.type)) {
                                buttonText = R.string.app_store_details_screen_subscribe_button;
                            } else if (TextUtils.isEmpty(customLabel)) {
                                boolean hasInstall;
                                String invocation = this.fragment.app.invocationUrl;
                                String installation = this.fragment.app.installationUrl;
                                if (AppDetailsFragment.hasText(invocation) || AppDetailsFragment.hasText(installation)) {
                                    hasInstall = true;
                                } else {
                                    hasInstall = false;
                                }
                                if (!hasInstall) {
                                    buttonEnabled = false;
                                    buttonText = R.string.sticker_store_details_screen_purchase_not_available;
                                } else {
                                    buttonText = R.string.app_store_details_screen_open_button;
                                }
                            }
                            this.fragment.updateBuyButton(buttonText, customLabel, buttonEnabled);
                        }
                    }
                    // This block runs after the one above and replaces its label. A SUB item,
                    // matched ignoring case, gets a disabled subscribe button with progress until
                    // subscriptionCheckTask enables it, and any other type gets an enabled open
                    // button.
                    if ("SUB".equalsIgnoreCase(this.fragment.app.type)) {
                        this.fragment.updateBuyButton(R.string.app_store_details_screen_subscribe_button, null, false);
                        this.fragment.infoContainer.setVisibility(View.VISIBLE);
                        this.fragment.progressBar.setVisibility(View.VISIBLE);
                        // The custom_pin item adds a guidelines link to GenericTextActivity, and
                        // sticker_club adds a link that opens the app's first collection in the
                        // store.
                        if (this.fragment.app.getItemId().equals("custom_pin")) {
                            this.fragment.clickableLinkView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    Intent guidelineIntent = new Intent(Alaskaki.getInstance().getApplicationContext(), GenericTextActivity.class);
                                    AppFetchCallback.this.fragment.startActivity(guidelineIntent);
                                }
                            });
                            this.fragment.clickableLinkView.setText(Alaskaki.getInstance().getResources().getString(R.string.subscription_generic_guidelines));
                            this.fragment.clickableLinkView.setVisibility(View.VISIBLE);
                        } else if (this.fragment.app.getItemId().equals("sticker_club")) {
                            this.fragment.clickableLinkView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    StoreUtils.openStoreContent(AppFetchCallback.this.fragment.context, AppFetchCallback.this.fragment.app.displayName, AppFetchCallback.this.fragment.app.getFirstCollection());
                                }
                            });
                            this.fragment.clickableLinkView.setText(Alaskaki.getInstance().getResources().getString(R.string.subscription_sticker_club_view_sticker_packs_available));
                            this.fragment.clickableLinkView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        this.fragment.updateBuyButton(R.string.app_store_details_screen_open_button, null, true);
                    }
                }
                // Billing is queried unless availability is exactly NO, so MAYBE counts as
                // available. With no sub SKUs nothing is queried, inventoryReady stays false, and
                // subscriptionCheckTask waits unless the subscription is already active.
                if (this.fragment.app != null && PaymentController.getAvailability() != TriState.NO) {
                    if (this.fragment.app.subSkus != null && this.fragment.app.subSkus.size() > 0) {
                        for (WebSubSkus sub : this.fragment.app.subSkus) {
                            String sku = sub.sku;
                            if (sku != null) {
                                PaymentController.queryInventory(sku, new InventoryQueryCallback(this.fragment, sub));
                            }
                        }
                    }
                } else {
                    // With billing unavailable, the error is shown and inventoryReady is forced
                    // true, so subscriptionCheckTask reaches its error branch instead of waiting.
                    Logger.warn("IabHelper does not exist");
                    this.fragment.showInventoryError();
                    this.fragment.inventoryFailed = true;
                    this.fragment.inventoryReady.setValue(Boolean.valueOf(true));
                }
                this.fragment.subscriptionCheckTask.start();
            }
        }

        @Override
        public final void onError(int errorCode) {
            this.fragment.loadingContainer.setVisibility(View.GONE);
            // Code 1 means the id was rejected, so a toast is shown and the activity closes. Every
            // other code shows the in-page error view.
            switch (errorCode) {
                case 1:
                    UiUtils.showToast(this.fragment.context, Alaskaki.getInstance().getString(R.string.app_store_invalid_app_id));
                    this.fragment.closeActivity();
                    break;
                default:
                    this.fragment.errorView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private class ArtistChannelClickListener implements View.OnClickListener {
        final String channelId;
        private final AppDetailsFragment fragment;

        public ArtistChannelClickListener(AppDetailsFragment appDetailsFragment, String channelId) {
            this.fragment = appDetailsFragment;
            this.channelId = channelId;
        }

        @Override
        public final void onClick(View v) {
            Logger.logGesture("Artist Channel button clicked", AppDetailsFragment.class);
            // The fixed prefix gives the string a scheme, so openArtistLink passes it through
            // without adding http.
            this.fragment.openArtistLink("bbmi:///" + this.channelId);
        }
    }

    /**
     * One instance per sub SKU. On failure it clears that SKU's price, sets inventoryFailed and
     * records the response code; on success it keeps the inventory on the SKU for
     * subscriptionCheckTask to read.
     */
    private class InventoryQueryCallback implements InAppBillingHelper.PurchaseListener {
        private final AppDetailsFragment fragment;
        private final WebSubSkus sub;

        public InventoryQueryCallback(AppDetailsFragment appDetailsFragment, WebSubSkus webSubSkus) {
            this.fragment = appDetailsFragment;
            this.sub = webSubSkus;
        }

        @Override
        public final void onInventoryLoaded(BillingResult result, Inventory inventory, Inventory inventory1) {
            if (!result.isSuccess() || inventory1 == null) {
                Logger.warn("AppDetails Error when querying inventory. " + result);
                this.sub.price = null;
                this.fragment.inventoryFailed = true;
                EventTracker eventTracker = Alaskaki.getEventTracker();
                EventTracker.PurchaseResult purchaseResult = EventTracker.PurchaseResult.False;
                int responseCode = result.responseCode;
                EventTracker.SubscriptionPurchaseData data = eventTracker.getSubscriptionData();
                try {
                    data.queryInventorySuccess = purchaseResult.toString();
                    data.queryInventoryResult = responseCode;
                } catch (NullPointerException ne) {
                    Logger.logJson(ne);
                }
            } else {
                this.sub.billing = inventory1;
            }
            // Set in both outcomes, so any single reply, even a failed one, opens the inventory
            // gate in subscriptionCheckTask.
            this.fragment.inventoryReady.setValue(Boolean.valueOf(true));
        }
    }

    private class VendorWebsiteClickListener implements View.OnClickListener {
        final String websiteUrl;
        private final AppDetailsFragment fragment;

        public VendorWebsiteClickListener(AppDetailsFragment appDetailsFragment, String websiteUrl) {
            this.fragment = appDetailsFragment;
            this.websiteUrl = websiteUrl;
        }

        @Override
        public final void onClick(View v) {
            Logger.logGesture("Vendor Web Site button clicked", AppDetailsFragment.class);
            this.fragment.openArtistLink(this.websiteUrl);
        }
    }

    private static boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    private void openArtistLink(String link) {
        if (!TextUtils.isEmpty(link)) {
            Uri uri = null;
            try {
                uri = Uri.parse(link);
                if (TextUtils.isEmpty(uri.getScheme())) {
                    uri = Uri.parse("http://" + link);
                }
            } catch (Exception ex) {
                Logger.logJson(ex);
            }
            // A missing handler activity is only logged as a warning, and an IllegalStateException
            // is logged, so a bad link never closes the screen.
            try {
                BrowserActivity.openLink(uri.toString(), getContext(), "App Detail Artist Website");
            } catch (IllegalStateException ex) {
                Logger.logJson(ex);
            } catch (ActivityNotFoundException ex) {
                Logger.warn("Unable to launch activity for link: " + link);
            }
        }
    }

    /**
     * All monitors and listeners are built here as inner objects that read and write this
     * fragment's fields, so they exist before onCreateView runs.
     */
    public AppDetailsFragment() {
        this.purchaseTimeoutRunnable = new PurchaseTimeoutRunnable();
        this.handler = new Handler();
        this.subscriptionCheckTask = new ConditionalMonitor() {
            @Override
            protected final boolean isSatisfied() throws ObservableException {
                boolean allFound = false;
                boolean isLoaded = dataModel.isSubscribed();
                ObservableList<StoreCollection> subscriptions = dataModel.getContacts();
                boolean validateSubscription;
                // Validation is considered only when isSubscribed is true, app is loaded and the
                // contacts list reports isLoaded() as false; otherwise validateSubscription stays
                // false and the check below returns false.
                if (!isLoaded || AppDetailsFragment.this.app == null || subscriptions.isLoaded()) {
                    validateSubscription = false;
                } else {
                    String appId = AppDetailsFragment.this.app.getItemId();
                    AppDetailsFragment.this.subscription = StoreUtils.findById((List) subscriptions.get(), appId);
                    // An entry whose existence is still MAYBE means the server has not answered
                    // yet, so the check waits.
                    if (AppDetailsFragment.this.subscription != null && AppDetailsFragment.this.subscription.exists == TriState.MAYBE) {
                        return false;
                    }
                    // Validation is needed unless the entry exists, is YES and purchased, and
                    // gotoPurchase is off. In that active case the fragment finishes and opens
                    // confirmation with appUpdateAfterPurchase set to true.
                    if (AppDetailsFragment.this.subscription == null || AppDetailsFragment.this.subscription.exists != TriState.YES || !AppDetailsFragment.this.subscription.purchased || AppDetailsFragment.this.gotoPurchase) {
                        validateSubscription = true;
                    } else {
                        Logger.debug("Subscription is already active - progress to conformation");
                        AppDetailsFragment.this.closeActivity();
                        Intent intent = new Intent(AppDetailsFragment.this.context, AppSubscriptionConfirmationActivity.class);
                        intent.putExtra("app_id", appId);
                        intent.putExtra("app_name", AppDetailsFragment.this.app.displayName);
                        intent.putExtra("appUpdateAfterPurchase", true);
                        intent.putExtra("type", AppDetailsFragment.this.app.type);
                        AppDetailsFragment.this.startActivity(intent);
                        return true;
                    }
                }
                if (!validateSubscription || !((Boolean) AppDetailsFragment.this.inventoryReady.get()).booleanValue()) {
                    return false;
                }
                // Each SKU's price comes from its SKU details. One missing SKU or inventory clears
                // that price and turns allFound false, and a set inventoryFailed leaves allFound
                // false as well.
                if (!AppDetailsFragment.this.inventoryFailed) {
                    allFound = true;
                    for (WebSubSkus sub : AppDetailsFragment.this.app.subSkus) {
                        String sku = sub.sku;
                        Inventory billing = sub.billing;
                        if (billing == null || !billing.hasSku(sku)) {
                            Logger.debug("AppDetails SKU not found in store");
                            sub.price = null;
                            allFound = false;
                        } else {
                            sub.price = billing.getSkuDetails(sku).price;
                            // An owned purchase in state 0 that the model still lists as not
                            // purchased is validated silently, with no share message.
                            if (billing.hasPurchase(sku)) {
                                BillingError purchase = billing.getPurchase(sku);
                                if (purchase.purchaseState == 0 && AppDetailsFragment.this.subscription != null && !AppDetailsFragment.this.subscription.purchased && purchase != null) {
                                    AppDetailsFragment.this.verifyPurchase(purchase, Boolean.valueOf(false));
                                }
                            }
                        }
                    }
                }
                // Once every price is known, the progress UI is hidden and subscribe is enabled. A
                // pending gotoPurchase opens the options once and is then reset.
                if (allFound) {
                    AppDetailsFragment.this.progressBar.setVisibility(View.GONE);
                    AppDetailsFragment.this.infoContainer.setVisibility(View.GONE);
                    AppDetailsFragment.this.longerThanExpectedView.setVisibility(View.GONE);
                    AppDetailsFragment.this.updateBuyButton(R.string.app_store_details_screen_subscribe_button, null, true);
                    if (AppDetailsFragment.this.gotoPurchase) {
                        AppDetailsFragment.this.gotoPurchase = false;
                        AppDetailsFragment.this.showPurchaseOptions();
                    }
                    return true;
                }
                // A missing price or failed inventory shows the inventory error and keeps the
                // monitor waiting.
                AppDetailsFragment.this.showInventoryError();
                return false;
            }
        };
        this.inventoryReady = new ObservableValue<Boolean>(Boolean.valueOf(false));
        this.pendingSku = null;
        this.refreshTask = new ConditionalMonitor() {
            @Override
            protected final boolean isSatisfied() throws ObservableException {
                WebAppDetails app = (WebAppDetails) AppDetailsFragment.this.appProvider.get();
                boolean isLoaded = dataModel.isSubscribed();
                ObservableList<StoreCollection> subscriptions = dataModel.getContacts();
                if (app == null) {
                    return false;
                }
                if (!"SUB".equals(app.type)) {
                    return true;
                }
                if (!subscriptions.isLoaded() && "SUB".equals(app.type)) {
                    if (isLoaded) {
                        String appId = app.getItemId();
                        StoreCollection subscription = StoreUtils.findById((List) subscriptions.get(), appId);
                        if (subscription == null || !subscription.purchased) {
                            AppDetailsFragment.this.updateBuyButton(R.string.app_store_details_screen_subscribe_button, null, true);
                            AppDetailsFragment.this.handler.removeCallbacks(AppDetailsFragment.this.purchaseTimeoutRunnable);
                        }
                        return true;
                    }
                    AppDetailsFragment.this.updateBuyButton(R.string.app_store_details_screen_subscribe_button, null, false);
                    if (AppDetailsFragment.this.isAdded() && !AppDetailsFragment.this.isDetached()) {
                        AppDetailsFragment.this.longerThanExpectedView.setText(AppDetailsFragment.this.getResources().getString(R.string.subscriptions_restoring));
                    }
                }
                // Reached for a null app, or for a SUB item whose contacts list reports isLoaded()
                // as true; the monitor keeps waiting.
                return false;
            }
        };
        this.purchaseListener = new BillingHandler.PurchaseCallback() {
            @Override
            public final void onPurchaseFinished(int responseCode, boolean result, BillingError purchase) {
                Logger.debug("GOT RESPONSE FROM THE PURCHASE ATTEMPT");
                EventTracker.PurchaseResult purchaseResult;
                if (responseCode == 7) {
                    // The item is already owned: look it up in the inventory and validate it again.
                    if (PaymentController.getAvailability() == TriState.NO) {
                        AppDetailsFragment.this.showInventoryError();
                    }
                    // The stored purchase is cleared so a retry cannot validate a stale record;
                    // RestorePurchaseCallback sets it again if the inventory has one.
                    AppDetailsFragment.this.purchase = null;
                    if (AppDetailsFragment.this.pendingSku != null) {
                        PaymentController.queryInventory(AppDetailsFragment.this.pendingSku, new RestorePurchaseCallback(AppDetailsFragment.this, AppDetailsFragment.this.pendingSku));
                    } else {
                        AppDetailsFragment.this.setSubscribeButtonState(true);
                    }
                } else if (result) {
                    if (purchase == null) {
                        Logger.debug("PURCHASE IS NULL");
                    } else {
                        Logger.debug("HERE IS THE PURCHASE calling validate %s", purchase);
                    }
                    AppDetailsFragment.this.purchase = purchase;
                    AppDetailsFragment.this.verifyPurchase(purchase, Boolean.valueOf(true));
                } else {
                    AppDetailsFragment.this.setSubscribeButtonState(false);
                }
                // Tracking goes by result alone, so response code 7 with a false result is flushed
                // as Failed.
                if (result) {
                    purchaseResult = EventTracker.PurchaseResult.True;
                } else {
                    purchaseResult = EventTracker.PurchaseResult.Failed;
                }
                Alaskaki.getEventTracker().trackSubscriptionFlush(purchaseResult);
            }
        };
        this.appProvider = new ComputedValue<WebAppDetails>() {
            @Override
            protected final WebAppDetails compute() throws ObservableException {
                // Returns the current field value, so refreshTask sees null until the fetch has
                // succeeded.
                return AppDetailsFragment.this.app;
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);
        // The inflater's context is kept. onActivityResult and onDismissed only call
        // setCloseEnabled when it is an AppDetailsActivity.
        this.context = inflater.getContext();
        View view = inflater.inflate(R.layout.fragment_app_detail, container, false);
        Logger.logLifecycle("onCreateView", AppDetailsFragment.class);
        new ImageCache.Config().setMemCacheSizePercent(0.125f);
        this.titleView = (TextView) view.findViewById(R.id.app_title);
        this.artistNameView = (TextView) view.findViewById(R.id.app_artist_name);
        this.artistNameSecondaryView = (TextView) view.findViewById(R.id.app_artist_name2);
        this.infoContainer = (LinearLayout) view.findViewById(R.id.info_container);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        this.longerThanExpectedView = (TextView) view.findViewById(R.id.app_taking_longer_than_expected);
        this.appImageView = (ImageView) view.findViewById(R.id.app_image);
        this.descriptionView = (TextView) view.findViewById(R.id.app_description);
        this.artistBioView = (TextView) view.findViewById(R.id.app_artist_bio);
        this.artistImageView = (ObservingImageView) view.findViewById(R.id.app_artist_image);
        this.artistWebsiteView = (TextView) view.findViewById(R.id.app_artist_website);
        this.artistChannelView = (TextView) view.findViewById(R.id.app_artist_channel);
        this.artistSeparatorView = (TextView) view.findViewById(R.id.app_artist_separator);
        this.errorView = view.findViewById(R.id.app_details_error);
        this.loadingContainer = view.findViewById(R.id.loading_container);
        this.buyButton = (Button) view.findViewById(R.id.app_buy);
        this.clickableLinkView = (TextView) view.findViewById(R.id.app_clickable_link);
        // A missing or empty "app_id" argument makes finishIfFalse act, and the fragment returns
        // no view and starts no fetch.
        Bundle args = getArguments();
        String appId = null;
        if (args != null) {
            appId = args.getString("app_id");
        }
        boolean assertionFailed = TextUtils.isEmpty(appId);
        if (UiUtils.finishIfFalse(getActivity(), !assertionFailed, "Must provide a app ID to fragment")) {
            return null;
        }
        this.appId = appId;
        if (!(args == null || !args.containsKey("viewSource"))) {
            this.viewSource = (EventTracker.StoreSource) args.getSerializable("viewSource");
        }
        if (this.viewSource == null) {
            this.viewSource = EventTracker.StoreSource.FullVG;
        }
        // gotoPurchase is false unless the argument is present, so a plain open never jumps
        // straight into the purchase dialog.
        if (args == null || !args.containsKey("gotoPurchase")) {
            this.gotoPurchase = false;
        } else {
            this.gotoPurchase = args.getBoolean("gotoPurchase");
        }
        this.billingHelper = PaymentController.getInstance((Context) getActivity());
        ResultCallback callback = new AppFetchCallback(this);
        Bundle arguments = getArguments();
        // assertionFailed is reused here as the APPLINK flag, so it picks appLinkFetcher for
        // APPLINK and subscriptionsFetcher for every other kind.
        if (arguments == null || !arguments.containsKey("type")) {
            this.appType = AppDetailsActivity.ItemKind.UNSPECIFIED;
        } else {
            this.appType = (AppDetailsActivity.ItemKind) arguments.getSerializable("type");
        }
        if (this.appType == AppDetailsActivity.ItemKind.APPLINK) {
            assertionFailed = true;
        } else {
            assertionFailed = false;
        }
        if (assertionFailed) {
            this.appLinkFetcher.fetch(this.appId, callback);
        } else {
            this.subscriptionsFetcher.fetch(this.appId, callback);
        }
        return view;
    }

    /**
     * Does nothing when the fragment is not added. A labelId of 0 with a null custom label keeps
     * the current text, and each call installs a new click listener, replacing any
     * SubscribeClickListener set earlier.
     */
    final void updateBuyButton(int labelId, String customLabel, boolean enabled) {
        if (isAdded()) {
            if (labelId != 0) {
                this.buyButton.setText(getString(labelId));
            } else if (customLabel != null) {
                this.buyButton.setText(customLabel);
            }
            this.buyButton.setEnabled(enabled);
            this.buyButton.setVisibility(View.VISIBLE);
            this.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    Logger.logGesture("Purchase Button clicked", AppDetailsFragment.class);
                    // The tap does nothing once the fragment has no activity or is detached.
                    // Without a network it offers the settings dialog instead of acting.
                    if (AppDetailsFragment.this.getActivity() != null && !AppDetailsFragment.this.isDetached()) {
                        if (NetworkUtils.isNetworkConnected(AppDetailsFragment.this.getActivity())) {
                            AppDetailsFragment.this.handler.postDelayed(AppDetailsFragment.this.purchaseTimeoutRunnable, 30000L);
                            AppDetailsFragment.this.buyButton.setEnabled(false);
                            AppDetailsFragment.this.handler.removeCallbacks(AppDetailsFragment.this.purchaseTimeoutRunnable);
                            AppDetailsFragment.this.infoContainer.setVisibility(View.GONE);
                            // The invoke event is logged before any branching, with the fixed
                            // source FullVG, the action Invocation and the item id.
                            EventTracker eventTracker = Alaskaki.getEventTracker();
                            EventTracker.StoreSource source = EventTracker.StoreSource.FullVG;
                            EventTracker.StoreSource action = EventTracker.StoreSource.Invocation;
                            String productId = AppDetailsFragment.this.app.getItemId();
                            try {
                                JSONObject eventData = new JSONObject();
                                eventData.put(EventTracker.EventProperty.StoreVGSelectionSource.toString(), source.toString());
                                eventData.put(EventTracker.EventProperty.StoreVGSelectionAction.toString(), action.toString());
                                eventData.put(EventTracker.PurchaseProperty.ProductID.toString(), productId.toString());
                                eventTracker.trackEventNow(EventTracker.EventName.StoreVGInvokeEvent, eventData);
                            } catch (JSONException ex) {
                                Logger.logJson(ex);
                            }
                            String appType = AppDetailsFragment.this.app.type;
                            final String invocationUrl = AppDetailsFragment.this.app.invocationUrl;
                            String installationUrl = AppDetailsFragment.this.app.installationUrl;
                            // APP items try the invocation URL first in a new task and fall back
                            // to the installation URL when nothing resolves it.
                            if ("APP".equalsIgnoreCase(appType)) {
                                AppDetailsFragment.this.startAppDownload();
                                if (!AppDetailsFragment.this.launchExternalUrl(invocationUrl, true)) {
                                    AppDetailsFragment.this.launchExternalUrl(installationUrl, false);
                                }
                            } else if ("WEB".equalsIgnoreCase(appType)) {
                                AppDetailsFragment.this.startAppDownload();
                                // A WEB item without an invocation URL only re-enables the button.
                                // Otherwise the monitor below waits until the self user's share
                                // state is no longer MAYBE.
                                if (TextUtils.isEmpty(invocationUrl)) {
                                    AppDetailsFragment.this.buyButton.setEnabled(true);
                                } else {
                                    AppDetailsFragment.this.webTask = new ConditionalMonitor() {
                                        @Override
                                        protected final boolean isSatisfied() throws ObservableException {
                                            UserProfile selfUser = Alaskaki.getDataModel().getSelfUser();
                                            if (selfUser.shareState == TriState.MAYBE) {
                                                return false;
                                            }
                                            // The registration id is inserted only when sharing is
                                            // YES; otherwise the placeholder is replaced with an
                                            // empty string.
                                            String shortStringRegId = selfUser.shareState == TriState.YES ? String.valueOf(selfUser.regId) : "";
                                            String finalUrl = invocationUrl;
                                            // Replaces every "[REGID]" placeholder, ignoring case, with the registration id.
                                            if (!"[REGID]".equals(shortStringRegId)) {
                                                StringBuilder result = new StringBuilder(finalUrl);
                                                // Matching runs on a lower-cased copy kept in step
                                                // with the result. For example "a[RegId]b" with id
                                                // 42 finds index 1, replaces 7 characters in both
                                                // builders to give "a42b", and resumes the search at
                                                // 1 + 2 = 3, where no more matches are found.
                                                StringBuilder stringbuilderURL = new StringBuilder(finalUrl.toLowerCase(Locale.US));
                                                String toFind = "[REGID]".toLowerCase(Locale.US);
                                                int startIndex = 0;
                                                int index = stringbuilderURL.indexOf(toFind, 0);
                                                while (index >= 0) {
                                                    result.replace(index, "[REGID]".length() + index, shortStringRegId);
                                                    stringbuilderURL.replace(index, "[REGID]".length() + index, shortStringRegId);
                                                    startIndex = index + shortStringRegId.length();
                                                    index = stringbuilderURL.indexOf(toFind, startIndex);
                                                }
                                                finalUrl = result.toString();
                                            }
                                            // openUrlIn "WEBVIEW", ignoring case, opens the in-app
                                            // web view with request code 1; any other value goes
                                            // through openArtistLink to the browser.
                                            if (AppDetailsFragment.this.app.openUrlIn.equalsIgnoreCase("WEBVIEW")) {
                                                FragmentActivity activity = AppDetailsFragment.this.getActivity();
                                                if (activity != null) {
                                                    Intent i = new Intent(activity, AppWebViewActivity.class);
                                                    i.putExtra("url", finalUrl);
                                                    AppDetailsFragment.this.startActivityForResult(i, 1);
                                                }
                                            } else {
                                                AppDetailsFragment.this.openArtistLink(finalUrl);
                                            }
                                            // The task clears itself and returns true after a
                                            // single launch, so the URL opens once per tap.
                                            AppDetailsFragment.this.webTask = null;
                                            return true;
                                        }
                                    };
                                    AppDetailsFragment.this.webTask.start();
                                }
                            } else if ("SUB".equalsIgnoreCase(appType)) {
                                // These four subscription ids open the in-app purchase options.
                                // Any other subscription id sends the user to the upgrade screen
                                // and records that dialog action.
                                if (AppDetailsFragment.this.app.getItemId().equals("custom_pin") || AppDetailsFragment.this.app.getItemId().equals("no_ads") || AppDetailsFragment.this.app.getItemId().equals("timed_retract") || AppDetailsFragment.this.app.getItemId().equals("sticker_club")) {
                                    AppDetailsFragment.this.showPurchaseOptions();
                                } else {
                                    AppDetailsFragment.this.launchUpgrade();
                                    Alaskaki.getEventTracker().recordPurchaseDialogAction(AppDetailsFragment.this.app.getItemId(), EventTracker.PurchaseDialogAction.UpdateBBM);
                                }
                            } else {
                                AppDetailsFragment.this.launchUpgrade();
                            }
                        } else {
                            NetworkUtils.showNetworkSettingsDialog(AppDetailsFragment.this.getActivity());
                        }
                    }
                }
            });
        }
    }

    /**
     * Uses request code 1. onActivityResult then re-enables the buy button and the activity's
     * close control when the screen returns.
     */
    final void launchUpgrade() {
        Intent i = new Intent(this.context, InAppUpgradeActivity.class);
        i.putExtra("message", this.context.getString(R.string.inapp_upgrade_dialog_body_text2));
        i.putExtra("negativeButtonText", this.context.getString(R.string.inapp_upgrade_dialog_cancel_button));
        startActivityForResult(i, 1);
    }

    /**
     * With carrier billing allowed, the user first picks a payment method through
     * PaymentTypeListener; otherwise the duration list opens directly for the GOOGLE_PLAY route.
     */
    final void showPurchaseOptions() {
        Alaskaki.getEventTracker().recordPurchaseDialogAction(this.app.getItemId(), EventTracker.PurchaseDialogAction.ShowDialog);
        if (PaymentController.isCarrierBillingAllowed()) {
            PaymentDialog purchaseDialog = PaymentDialog.newInstance();
            purchaseDialog.loadOptions();
            purchaseDialog.optionListener = new PaymentTypeListener();
            purchaseDialog.dismissListener = this;
            purchaseDialog.show(getActivity());
            return;
        }
        showSubscriptionDurations(true);
    }

    /**
     * Builds one option per priced sub SKU. When an existing purchased subscription asks for a
     * repurchase warning, that warning is placed first as a multi-line option.
     */
    private void showSubscriptionDurations(final boolean googlePlay) {
        List<PaymentDialog.PaymentOption> paymentOptions = new ArrayList<>();
        if (this.subscription != null && this.subscription.purchased && this.subscription.showRepurchaseWarning) {
            paymentOptions.add(0, new PaymentDialog.PaymentOption(getString(R.string.warning_on_repurchase, "<a href=\"http://bbm.com/FAQ\">bbm.com/FAQ</a>"), 0, new PaymentDialog.PaymentOption.OptionAction() {
                @Override
                public final void perform() {
                    BrowserActivity.openLink("http://bbm.com/FAQ", AppDetailsFragment.this.getContext(), "App Detail Subcription FAQ Page");
                }
            }, PaymentDialog.PaymentOption.PaymentOptionLayout.MULTI_LINE));
        }
        for (WebSubSkus billItem : this.app.subSkus) {
            String duration = billItem.duration;
            // The duration is given in minutes; this yields whole months.
            int months = Math.round(Math.round(Long.parseLong(duration) / 60L / 24L) / 30);
            String durationFormat;
            // Integer division picks the label. For example 43200 minutes gives 720 hours, 30 days
            // and 1 month, which is monthly; 525600 gives 365 days and 12 months, which is yearly.
            // Anything under 30 days gives 0, so it is logged and recorded but still labelled
            // monthly.
            if (Math.round(months / 12) != 0) {
                durationFormat = getResources().getString(R.string.subscription_dialog_duration_yearly);
            } else if (months != 0) {
                durationFormat = getResources().getString(R.string.subscription_dialog_duration_monthly);
            } else {
                Logger.info("Subscription - Bad duration set on sub sku: " + duration);
                Logger.debug("Subscription - sub sku: " + billItem.sku);
                EventTracker eventTracker = Alaskaki.getEventTracker();
                String wrongSku = billItem.sku;
                EventTracker.SubscriptionPurchaseData data = eventTracker.getSubscriptionData();
                try {
                    data.queryInventorySuccess = EventTracker.PurchaseResult.Failed.toString();
                    data.wrongDurationId = wrongSku;
                } catch (NullPointerException ne) {
                    Logger.logJson(ne);
                }
                durationFormat = getResources().getString(R.string.subscription_dialog_duration_monthly);
            }
            // Only SKUs with a non-empty price get an option. subscriptionCheckTask clears the
            // price for missing or failed inventory, so such SKUs are left out.
            final String price = billItem.price;
            final String sku = billItem.sku;
            final String bangoId = billItem.bangoContentId;
            if (!TextUtils.isEmpty(price)) {
                paymentOptions.add(new PaymentDialog.PaymentOption(String.format(durationFormat, new Object[]{price}), 0, new PaymentDialog.PaymentOption.OptionAction() {
                    @Override
                    public final void perform() {
                        // Does nothing without detailsActivity. When the launch call returns true,
                        // both the buy button and the activity's close control stay disabled until
                        // a result or a dismiss re-enables them; when it returns false, they stay
                        // enabled.
                        boolean enable = true;
                        if (AppDetailsFragment.this.detailsActivity != null) {
                            AppDetailsFragment.this.pendingSku = sku;
                            if (googlePlay) {
                                if (PaymentController.launchPurchase(AppDetailsFragment.this.getActivity(), AppDetailsFragment.this.purchaseListener, sku, price, "subs")) {
                                    enable = false;
                                }
                                Alaskaki.getEventTracker().recordPaymentMethod(EventTracker.PaymentMethod.GooglePlay, null, null, price, sku);
                            } else {
                                if (PaymentController.launchCarrierPurchase(AppDetailsFragment.this.getActivity(), AppDetailsFragment.this.purchaseListener, AppDetailsFragment.this.app.getItemId(), bangoId, price, sku)) {
                                    enable = false;
                                }
                                Alaskaki.getEventTracker().recordPaymentMethod(EventTracker.PaymentMethod.CarrierBilling, AppDetailsFragment.this.app.getItemId(), bangoId, price, sku);
                            }
                            AppDetailsFragment.this.buyButton.setEnabled(enable);
                            AppDetailsFragment.this.detailsActivity.setCloseEnabled(enable);
                        }
                    }
                }));
            }
        }
        // The fragment is the dismiss listener, so backing out of the dialog re-enables the button
        // through onDismissed.
        PaymentDialog purchaseDialog = PaymentDialog.newInstance();
        purchaseDialog.title = getString(R.string.subscription_dialog_duration_title);
        purchaseDialog.options = paymentOptions;
        purchaseDialog.dismissListener = this;
        purchaseDialog.show(getActivity());
    }

    /**
     * Guarded because getResources and the views need an attached fragment. It leaves a disabled
     * not-available button and the inventory error text.
     */
    final void showInventoryError() {
        if (isAdded() && !isDetached()) {
            this.infoContainer.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
            this.longerThanExpectedView.setText(getResources().getString(R.string.sticker_store_details_screen_inventory_error));
            this.longerThanExpectedView.setVisibility(View.VISIBLE);
            updateBuyButton(R.string.sticker_store_details_screen_purchase_not_available, null, false);
        }
    }

    /**
     * A null purchase is ignored. Otherwise the button is disabled, progress is shown, and the
     * 30-second notice is armed before a single-element list is sent for validation.
     */
    private void verifyPurchase(BillingError purchase, Boolean showMessage) {
        if (purchase != null) {
            updateBuyButton(R.string.app_store_details_screen_subscribe_button, null, false);
            this.infoContainer.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
            this.handler.postDelayed(this.purchaseTimeoutRunnable, 30000L);
            ArrayList<BillingError> purchases = new ArrayList<>(1);
            purchases.add(purchase);
            PaymentController.validatePurchases(purchases, false, new PurchaseValidationCallback(purchase, showMessage));
        }
    }

    /**
     * With true it restores the subscribe text, visibility and a retry listener; with false it
     * only re-enables the button and keeps its current text and listener. A null button is left
     * alone.
     */
    private void setSubscribeButtonState(boolean setText) {
        if (this.buyButton != null) {
            if (setText) {
                if (isAdded()) {
                    this.buyButton.setText(getResources().getString(R.string.app_store_details_screen_subscribe_button));
                }
                this.buyButton.setEnabled(true);
                this.buyButton.setVisibility(View.VISIBLE);
                this.buyButton.setOnClickListener(new SubscribeClickListener());
                return;
            }
            this.buyButton.setEnabled(true);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the two buttons, and both
     * continue to openSubscriptionConfirmation.
     */
    private void showShareDialog(String shareMessage, String appLocator) {
        InfoDialog dialog = InfoDialog.newInstance(true);
        InfoDialog shareDialog = dialog.setTitle(R.string.share_to_feed_title).setFirstInfo(shareMessage).setNegativeText(R.string.button_skip);
        shareDialog.negativeListener = new ShareNegativeListener();
        shareDialog.setPositiveText(R.string.ok);
        dialog.positiveListener = new SharePositiveListener(appLocator);
        dialog.setCancelable(false);
        dialog.showDialog(getActivity());
    }

    /**
     * app must be loaded. VANITY_PIN without a vanity PIN opens PIN creation with request code 2
     * and keeps this screen; every other case opens confirmation and finishes the activity.
     */
    private void openSubscriptionConfirmation() {
        StoreUtils.StoreFeature feature = StoreUtils.StoreFeature.fromKey(this.app.getItemId());
        if (isAdded() && !isDetached()) {
            if (StoreUtils.StoreFeature.VANITY_PIN.equals(feature) && TextUtils.isEmpty(dataModel.getSelfUser().vanityPin)) {
                Intent intent = new Intent(this.context, CustomPinSubscriptionActivity.class);
                intent.putExtra("runEntitlementCheck", false);
                startActivityForResult(intent, 2);
                return;
            }
            Intent intent2 = new Intent(this.context, AppSubscriptionConfirmationActivity.class);
            intent2.putExtra("app_id", this.app.getItemId());
            intent2.putExtra("app_name", this.app.displayName);
            intent2.putExtra("type", this.app.type);
            boolean showShareDialog = false;
            Bundle args = getArguments();
            if (args != null) {
                showShareDialog = args.getBoolean("appUpdateAfterPurchase", false);
            }
            intent2.putExtra("appUpdateAfterPurchase", showShareDialog);
            startActivity(intent2);
            closeActivity();
        }
    }

    final void closeActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Returns true only when a VIEW intent for a non-empty URL resolves to at least one activity
     * and has been started. Parse or launch errors are logged and give false, and closeTop adds
     * FLAG_ACTIVITY_NEW_TASK.
     */
    final boolean launchExternalUrl(String url, boolean closeTop) {
        boolean success = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                if (closeTop) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                PackageManager packageManager = this.context.getPackageManager();
                if (packageManager != null) {
                    if (packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        startActivityForResult(i, 1);
                        success = true;
                    }
                }
            } catch (Exception ex) {
                Logger.error("Unable to launch app url (" + url + ") " + ex, new Object[0]);
            }
        }
        return success;
    }

    /**
     * Does nothing unless the app has an attribution with a non-empty URL. The UrlFetcher is
     * created once per fragment, and AttributionFetcher.fetch runs on every such tap.
     */
    final void startAppDownload() {
        WebAppAttribute attribution = this.app.attribution;
        if (attribution != null && !TextUtils.isEmpty(attribution.url)) {
            if (this.downloadHelper == null) {
                this.downloadHelper = new UrlFetcher(this.detailsActivity, this.detailsActivity, false, -1, UrlFetcher.Priority.HIGH);
            }
            AttributionFetcher.fetch(this.context, this.app);
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.detailsActivity = (AppDetailsActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be a AppDetailsActivity");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.refreshTask.start();
    }

    @Override
    public final void onPause() {
        if (this.webTask != null && this.webTask.running) {
            this.webTask.stop();
        }
        this.refreshTask.stop();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        if (this.detailsActivity != null) {
            this.detailsActivity = null;
        }
        this.artistImageView.setImageDrawable(null);
        this.appImageView.setImageDrawable(null);
        this.subscriptionCheckTask.stop();
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logLifecycle("onActivityResult", AppDetailsFragment.class);
        if (this.buyButton != null) {
            this.buyButton.setEnabled(true);
        }
        if (this.context instanceof AppDetailsActivity) {
            ((AppDetailsActivity) this.context).setCloseEnabled(true);
        }
        if (requestCode == 2 && (resultCode == 90 || resultCode == 91)) {
            Logger.debug("AppDetailsFragment - user returned from creation, progress to conformation");
            closeActivity();
            if (this.app != null) {
                Intent intent = new Intent(this.context, AppSubscriptionConfirmationActivity.class);
                intent.putExtra("app_id", this.app.getItemId());
                intent.putExtra("app_name", this.app.displayName);
                intent.putExtra("appUpdateAfterPurchase", true);
                intent.putExtra("type", this.app.type);
                startActivity(intent);
            }
        }
    }

    @Override
    public final void onDismissed() {
        Logger.logGesture("Payment dialog back button click", AppDetailsFragment.class);
        if (this.buyButton != null) {
            this.buyButton.setEnabled(true);
        }
        if (this.context instanceof AppDetailsActivity) {
            ((AppDetailsActivity) this.context).setCloseEnabled(true);
        }
    }
}
