/*
 * Shows the confirmation screen for a store subscription named by the app_id argument. For
 * features without a layout here, it sends the user to the app details screen instead.
 * onCreateView reads the arguments, derives the purchase feature from the app id, fills the shared
 * header and a feature-specific body, and wires the buy button. The status monitor runs from each
 * resume to the next pause; it looks up the store item into subscriptionInfo and redraws the
 * status strip and buy button through updateSubscriptionViews. For a vanity pin a pin check also
 * runs, and for the sticker club a fetch supplies the URL that the sticker packs link opens.
 */
package com.norvanor.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.StoreCollection;
import com.norvanor.chat.UserProfile;
import com.norvanor.log.Logger;
import com.norvanor.store.StoreUtils;
import com.norvanor.store.StoreUtils.StoreFeature;
import com.norvanor.store.dataobjects.WebAppDetails;
import com.norvanor.store.http.ResultCallback;
import com.norvanor.store.http.SubscriptionsDetailFetcher;
import com.norvanor.ui.activities.AppDetailsActivity;
import com.norvanor.ui.activities.CustomPinSubscriptionActivity;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;

import java.text.DateFormat;

public class AppSubscriptionConfirmationFragment extends Fragment {
    /**
     * Feature being confirmed; UNKNOWN until onCreateView derives it from the app id with
     * StoreFeature.fromKey.
     */
    private StoreUtils.StoreFeature purchaseType;
    private String appId;
    /**
     * Package-visible so StickerPacksLinkListener can pass it as the content title.
     */
    String appName;
    private TextView titleText;
    private TextView artistNameText;
    private Button buyButton;
    private LinearLayout statusContainer;
    private LinearLayout mainContent;
    private ProgressBar progressBar;
    private TextView infoText;
    private TextView firstRowText;
    private TextView firstRowDescription;
    private TextView customizePinText;
    private ImageView firstRowImage;
    private ImageView secondRowImage;
    /**
     * Store item for appId, filled by the status monitor only while the data model reports a
     * subscription. Null means not found yet, which the buy button and updateSubscriptionViews
     * treat as not purchased.
     */
    private StoreCollection subscriptionInfo = null;
    /**
     * Filled by member injection in onCreateView and used only for the sticker club lookup.
     */
    SubscriptionsDetailFetcher subscriptionsDetailFetcher;
    /**
     * First collection of the app's web details; null until the sticker club fetch succeeds, and
     * StickerPacksLinkListener ignores clicks while it is empty.
     */
    String webAppUrl = null;

    /**
     * Maps the store item's platformValue string to the platform that sold the subscription;
     * updateSubscriptionViews picks the status text and button state by it.
     */
    public enum SubscriptionPlatform {
        ANDROID("android"),
        IOS("ios"),
        BB10("bb10"),
        OTHER("");

        private final String label;

        SubscriptionPlatform(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return this.label;
        }

        /**
         * Matches exact lowercase labels only. Null or any other text falls back to OTHER, because
         * equals on a string literal returns false for null instead of throwing; for example "IOS"
         * in upper case yields OTHER.
         */
        public static SubscriptionPlatform fromValue(String label) {
            if ("android".equals(label)) {
                return ANDROID;
            }
            if ("ios".equals(label)) {
                return IOS;
            }
            return "bb10".equals(label) ? BB10 : OTHER;
        }
    }

    public AppSubscriptionConfirmationFragment() {
        this.purchaseType = StoreFeature.UNKNOWN;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_app_sub_confirmation, container, false);
        Logger.logLifecycle("onCreateView", AppSubscriptionConfirmationFragment.class);
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);
        this.titleText = (TextView) v.findViewById(R.id.app_title);
        ((TextView) v.findViewById(R.id.update_subscription_link)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Activity activity = AppSubscriptionConfirmationFragment.this.getActivity();
                if (activity != null) {
                    Intent activityTransition = new Intent(AppSubscriptionConfirmationFragment.this.getActivity(), AppDetailsActivity.class);
                    activityTransition.putExtra("type", AppDetailsActivity.ItemKind.SUBSCRIPTION);
                    activityTransition.putExtra("app_id", AppSubscriptionConfirmationFragment.this.appId);
                    activityTransition.putExtra("gotoPurchase", true);
                    activity.finish();
                    AppSubscriptionConfirmationFragment.this.startActivity(activityTransition);
                }
            }
        });
        this.artistNameText = (TextView) v.findViewById(R.id.app_artist_name);
        this.buyButton = (Button) v.findViewById(R.id.app_buy);
        this.buyButton.setVisibility(View.VISIBLE);
        this.statusContainer = (LinearLayout) v.findViewById(R.id.subscription_status_container);
        this.progressBar = (ProgressBar) v.findViewById(R.id.subscription_progress_bar);
        this.infoText = (TextView) v.findViewById(R.id.subscription_info_text);
        this.mainContent = (LinearLayout) v.findViewById(R.id.mainContent);
        this.firstRowText = (TextView) v.findViewById(R.id.subscription_feature_title_first_row);
        this.firstRowDescription = (TextView) v.findViewById(R.id.subscription_feature_description_first_row);
        this.firstRowImage = (ImageView) v.findViewById(R.id.subscription_feature_image_first_row);
        this.secondRowImage = (ImageView) v.findViewById(R.id.subscription_feature_image_second_row);
        this.customizePinText = (TextView) v.findViewById(R.id.subscription_feature_customize_pin);
        ((TextView) v.findViewById(R.id.learn_more_text)).setMovementMethod(LinkMovementMethod.getInstance());
        Bundle extras = getArguments();
        // Absent arguments and an absent key both give null, which the emptiness check below
        // rejects.
        String purchaseAppId = extras == null ? null : extras.getString("app_id");
        // When finishIfFalse reports the missing app id, null is returned as the view and none of
        // the wiring below runs.
        if (UiUtils.finishIfFalse(getActivity(), !TextUtils.isEmpty(purchaseAppId), "Must provide a app ID to fragment")) {
            return null;
        }
        this.appId = purchaseAppId;
        this.appName = extras == null ? null : extras.getString("app_name");
        // The feature comes from the app id itself, not from a separate argument.
        this.purchaseType = StoreFeature.fromKey(purchaseAppId);
        ImageView avatar = (ImageView) v.findViewById(R.id.app_badge_avatar_right);
        avatar.setVisibility(View.VISIBLE);
        avatar.setImageResource(R.drawable.confirmation_avatar);
        StoreFeature storeFeature = this.purchaseType;
        // Header and body are filled only while the fragment is attached, since they need its
        // activity and resources.
        if (isAdded()) {
            this.titleText.setText(this.appName);
            this.firstRowText.setText(this.appName);
            // The artist line is the artist format string filled with the app's own name.
            this.artistNameText.setText(String.format(Alaskaki.getInstance().getResources().getString(R.string.sticker_store_sticker_preview_artist), new Object[]{Alaskaki.getInstance().getResources().getString(R.string.app_name)}));
            switch (storeFeature) {
                case VANITY_PIN:
                    this.firstRowDescription.setText(Alaskaki.getInstance().getResources().getString(R.string.subscriptino_pin_promo));
                    this.firstRowImage.setImageResource(R.drawable.confirmation_pin);
                    break;
                case NO_ADS:
                    this.firstRowDescription.setText(Alaskaki.getInstance().getResources().getString(R.string.app_store_subscribed_app_no_ads_description));
                    this.firstRowDescription.setMovementMethod(LinkMovementMethod.getInstance());
                    this.firstRowImage.setImageResource(R.drawable.confirmation_noads);
                    break;
                case STICKER_CLUB:
                    // Sticker club replaces the whole main content with its own layout, so the
                    // first-row views found above are no longer on screen.
                    this.mainContent.removeAllViews();
                    View stickerClubConfirmationView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_subscription_confirmation_sticker_club, null);
                    stickerClubConfirmationView.findViewById(R.id.subscription_sticker_club_view_sticker_packs_link).setOnClickListener(new StickerPacksLinkListener(this));
                    this.mainContent.addView(stickerClubConfirmationView);
                    break;
                default:
                    // Any other feature opens the app details screen, passing
                    // appUpdateAfterPurchase through (false when absent), and finishes this
                    // activity; execution then continues with the code after the switch.
                    Bundle args = getArguments();
                    boolean purchaseAnimation = args != null && args.getBoolean("appUpdateAfterPurchase", false);
                    Intent activityTransition = new Intent(getActivity(), AppDetailsActivity.class);
                    activityTransition.putExtra("type", AppDetailsActivity.ItemKind.SUBSCRIPTION);
                    activityTransition.putExtra("app_id", this.appId);
                    activityTransition.putExtra("appUpdateAfterPurchase", purchaseAnimation);
                    startActivity(activityTransition);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                        break;
                    }
                    break;
            }
        }
        // Draws the not-purchased state first, since subscriptionInfo stays null until the status
        // monitor fills it.
        updateSubscriptionViews();
        this.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Logger.warn("Subscribe Button clicked", AppSubscriptionConfirmationFragment.class);
                // Disabled at once so a second tap cannot start the flow again before the activity
                // finishes.
                AppSubscriptionConfirmationFragment.this.buyButton.setEnabled(false);
                // The purchase screen opens only once a store item has been found; without one,
                // the tap just closes this screen.
                if (AppSubscriptionConfirmationFragment.this.subscriptionInfo != null) {
                    Intent activityTransition = new Intent(AppSubscriptionConfirmationFragment.this.getActivity(), AppDetailsActivity.class);
                    activityTransition.putExtra("type", AppDetailsActivity.ItemKind.SUBSCRIPTION);
                    activityTransition.putExtra("app_id", AppSubscriptionConfirmationFragment.this.appId);
                    activityTransition.putExtra("gotoPurchase", true);
                    AppSubscriptionConfirmationFragment.this.startActivity(activityTransition);
                }
                AppSubscriptionConfirmationFragment.this.getActivity().finish();
            }
        });
        // The pin check is started only here; onPause stops it and onResume does not restart it.
        if (this.purchaseType == StoreFeature.VANITY_PIN) {
            this.pinCheckTask.start();
        }
        if (this.purchaseType == StoreFeature.STICKER_CLUB) {
            // The result arrives through the callback. Until then, and after an error or a null
            // result, webAppUrl stays null and the sticker packs link does nothing.
            this.subscriptionsDetailFetcher.fetch(this.appId, new ResultCallback() {
                @Override
                public final void onResult(Object object) {
                    WebAppDetails appDetails = (WebAppDetails) object;
                    if (appDetails != null) {
                        String collection = appDetails.getFirstCollection();
                        AppSubscriptionConfirmationFragment.this.webAppUrl = collection;
                    }
                }

                @Override
                public final void onError(int error) {
                    Logger.info("Unable to fetch webappdetails for app %s, received error code %i", AppSubscriptionConfirmationFragment.this.appId, Integer.valueOf(error));
                }
            });
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started on each resume and stopped in onPause, so status updates are drawn only while
        // the fragment is in the foreground.
        this.subscriptionStatusTask.start();
    }

    @Override
    public void onPause() {
        this.subscriptionStatusTask.stop();
        this.pinCheckTask.stop();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Clears both feature images so these views no longer hold their drawables once the
        // fragment is destroyed.
        this.firstRowImage.setImageDrawable(null);
        this.secondRowImage.setImageDrawable(null);
        super.onDestroy();
    }

    /**
     * Returns false while the self profile's share state is not YES or the pin entitlement is
     * still restoring. Once both are settled it returns true. If no pin is set yet, it first opens
     * the custom pin screen; for example, share state YES, not restoring and an empty vanityPin
     * give one CustomPinSubscriptionActivity launch and true.
     */
    private final ConditionalMonitor pinCheckTask = new ConditionalMonitor() {
        @Override
        protected final boolean isSatisfied() throws ObservableException {
            boolean isEntitled;
            UserProfile userProfile = Alaskaki.getDataModel().getSelfUser();
            BbmdsModel.VanityPinState pinState = Alaskaki.getDataModel().getVanityPinEntitlement();
            if (userProfile.shareState != TriState.YES) {
                Logger.debug("App Confirmation - checking custom pin user setting - pending");
                isEntitled = false;
            } else if (pinState == BbmdsModel.VanityPinState.RESTORING) {
                Logger.debug("App Confirmation - checking custom pin user setting - restoring");
                isEntitled = false;
            } else if (TextUtils.isEmpty(userProfile.vanityPin)) {
                Logger.debug("App Confirmation - checking custom pin user setting - not set");
                Intent intent = new Intent(AppSubscriptionConfirmationFragment.this.getActivity(), CustomPinSubscriptionActivity.class);
                AppSubscriptionConfirmationFragment.this.startActivity(intent);
                isEntitled = true;
            } else {
                isEntitled = true;
            }
            if (isEntitled) {
                return true;
            }
            return false;
        }
    };

    /**
     * When the data model reports a subscription, this refreshes subscriptionInfo and the views,
     * then manages the customize pin line for a purchased vanity pin. Otherwise it shows the
     * restoring strip with a spinner.
     */
    private final ObservableMonitor subscriptionStatusTask = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() throws ObservableException {
            if (Alaskaki.getDataModel().isSubscribed()) {
                AppSubscriptionConfirmationFragment.this.subscriptionInfo = StoreUtils.findStoreItem(AppSubscriptionConfirmationFragment.this.appId);
                AppSubscriptionConfirmationFragment.this.updateSubscriptionViews();
                // The customize pin line is touched only for a found, purchased vanity pin item;
                // in every other case it keeps its previous visibility.
                if (AppSubscriptionConfirmationFragment.this.subscriptionInfo != null && AppSubscriptionConfirmationFragment.this.subscriptionInfo.purchased && AppSubscriptionConfirmationFragment.this.purchaseType == StoreFeature.VANITY_PIN) {
                    boolean vanityExpired;
                    // Expiry at exactly the current time counts as expired; a difference of 0
                    // hides the line.
                    if (AppSubscriptionConfirmationFragment.this.subscriptionInfo.expiryTime - System.currentTimeMillis() <= 0) {
                        vanityExpired = true;
                    } else {
                        vanityExpired = false;
                    }
                    if (!vanityExpired) {
                        AppSubscriptionConfirmationFragment.this.customizePinText.setVisibility(View.VISIBLE);
                        String mostRecentFeature = Alaskaki.getDataModel().getPersonalMessage();
                        // An empty message shows an underlined, link-coloured prompt that opens
                        // the custom pin screen; a non-empty one is shown as plain text with its
                        // click handler removed.
                        if (TextUtils.isEmpty(mostRecentFeature)) {
                            AppSubscriptionConfirmationFragment.this.customizePinText.setText(AppSubscriptionConfirmationFragment.this.getResources().getString(R.string.custom_pin_not_subscribed));
                            // 8 is the underline paint flag
                            AppSubscriptionConfirmationFragment.this.customizePinText.setPaintFlags(AppSubscriptionConfirmationFragment.this.customizePinText.getPaintFlags() | 8);
                            AppSubscriptionConfirmationFragment.this.customizePinText.setTextColor(Alaskaki.getInstance().getResources().getColor(R.color.blue_link));
                            AppSubscriptionConfirmationFragment.this.customizePinText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    Intent activityTransition = new Intent(AppSubscriptionConfirmationFragment.this.getActivity(), CustomPinSubscriptionActivity.class);
                                    AppSubscriptionConfirmationFragment.this.startActivity(activityTransition);
                                }
                            });
                            return;
                        }
                        AppSubscriptionConfirmationFragment.this.customizePinText.setText(mostRecentFeature);
                        // ANDing with zero clears every paint flag, which also removes the
                        // underline set by the other branch.
                        AppSubscriptionConfirmationFragment.this.customizePinText.setPaintFlags(AppSubscriptionConfirmationFragment.this.customizePinText.getPaintFlags() & 0);
                        AppSubscriptionConfirmationFragment.this.customizePinText.setTextColor(Alaskaki.getInstance().getResources().getColor(R.color.owned_channels_lobby_stats_subscribers_color));
                        AppSubscriptionConfirmationFragment.this.customizePinText.setOnClickListener(null);
                        return;
                    }
                    AppSubscriptionConfirmationFragment.this.customizePinText.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            // Not subscribed per the data model: the strip shows a spinner and the restoring
            // message instead of subscription details.
            AppSubscriptionConfirmationFragment.this.statusContainer.setVisibility(View.VISIBLE);
            AppSubscriptionConfirmationFragment.this.progressBar.setVisibility(View.VISIBLE);
            AppSubscriptionConfirmationFragment.this.statusContainer.setBackgroundColor(AppSubscriptionConfirmationFragment.this.getResources().getColor(R.color.sticker_pack_installation_taking_longer_than_expected_background));
            AppSubscriptionConfirmationFragment.this.infoText.setText(AppSubscriptionConfirmationFragment.this.getResources().getString(R.string.subscriptions_restoring));
        }
    };

    /**
     * Does nothing while the fragment is not attached. No item or an unpurchased one leaves buying
     * enabled; BB10 and Android sales disable it; iOS allows buying again only near expiry; any
     * other platform hides the strip but keeps the button enabled.
     */
    private void updateSubscriptionViews() {
        long remaining;
        if (isAdded()) {
            this.statusContainer.setVisibility(View.VISIBLE);
            // Hides the spinner that the restoring state may have shown.
            this.progressBar.setVisibility(View.GONE);
            this.statusContainer.setBackgroundColor(getResources().getColor(R.color.purchase_conf_background_loading));
            if (this.subscriptionInfo == null || !this.subscriptionInfo.purchased) {
                this.infoText.setText(getResources().getString(R.string.subscription_expired));
                this.buyButton.setEnabled(true);
                this.buyButton.setText(getResources().getString(R.string.app_store_details_screen_subscribe_button));
                return;
            }
            switch (SubscriptionPlatform.fromValue(this.subscriptionInfo.platformValue)) {
                case BB10:
                    this.infoText.setText(getResources().getString(R.string.subscription_already_exists_bb10));
                    this.buyButton.setEnabled(false);
                    this.buyButton.setText(getResources().getString(R.string.app_store_details_screen_subscribed_button));
                    return;
                case ANDROID:
                    this.infoText.setText(getResources().getString(R.string.subscription_auto_renewing));
                    this.buyButton.setEnabled(false);
                    this.buyButton.setText(getResources().getString(R.string.app_store_details_screen_subscribed_button));
                    return;
                case IOS:
                    // Example: an expiry 48 hours away gives 172800000 ms, inside the window, so
                    // the renewal text shows and buying is enabled; 100 hours away keeps the
                    // button disabled. After expiry the value is negative and also falls inside
                    // the window.
                    remaining = this.subscriptionInfo.expiryTime - System.currentTimeMillis();
                    // The expiry date, formatted for the default locale, fills both iOS messages.
                    String date = DateFormat.getDateInstance(1).format(Long.valueOf(this.subscriptionInfo.expiryTime));
                    // 72 hours
                    if (remaining <= 259200000L) {
                        this.infoText.setText(getResources().getString(R.string.subscription_exsits_ios_72hours, new Object[]{date}));
                        this.buyButton.setEnabled(true);
                        this.buyButton.setText(getResources().getString(R.string.app_store_details_screen_subscribe_button));
                        return;
                    }
                    this.infoText.setText(getResources().getString(R.string.subscription_exsits_on_ios, new Object[]{date}));
                    this.buyButton.setEnabled(false);
                    this.buyButton.setText(getResources().getString(R.string.app_store_details_screen_subscribed_button));
                    return;
                // OTHER, which includes any unrecognised or null platform label.
                default:
                    this.statusContainer.setVisibility(View.GONE);
                    this.buyButton.setText(getResources().getString(R.string.app_store_details_screen_subscribed_button));
                    this.buyButton.setEnabled(true);
                    this.infoText.setText(getResources().getString(R.string.subscription_already_exists_bb10));
                    return;
            }
        }
    }
}
