/*
 * Shows a sponsored ad's interstitial screen for the ad id and metadata passed in the launching
 * intent, and acts on the user's choice. onCreate reads the extras and finishes at once when no ad
 * id is given. It then sets the toolbar button labels from the launch source and from the category
 * resolved from the intent's type, subtype and interstitial flag. While the activity is resumed,
 * adLoadTask fetches the ad from the session model and either fills in the image, header,
 * description and sponsor title or covers the screen with a blocking overlay when the ad is
 * missing or expired. For display ads the positive button and the content area open the ad's
 * browse URL; for sponsored channel ads the positive button starts joinChannelMonitor, which opens
 * the channel directly when the user already belongs to it and renders the ad otherwise; onPause
 * stops both monitors.
 */
package com.norvanor.ui.activities;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.Promotion;
import com.norvanor.ads.AdRepository.EventFactory;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.Channel;
import com.norvanor.chat.ApiClient.Requests.ChannelSubscribe;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.NoAdPresenter;
import com.norvanor.ui.NoAdOverlayClickListener;
import com.norvanor.ui.ObservingImageView;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.util.ChannelUtil;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;
import com.norvanor.util.UiUtils;
import com.norvanor.util.image.ImageCache;
import com.norvanor.util.image.ImageFetcher;

public class SponsoredAdActivity extends BaliChildActivity {
    SafeValidator safeValidator;
    /**
     * Required: an empty or missing value finishes the activity in onCreate. It also keys the ad
     * lookup in adLoadTask and the hide and delete requests.
     */
    String adId;
    private Promotion.Placement adSubtype;
    private Promotion.PromotionType adType;
    private ButtonToolbar toolbar;
    private ObservingImageView interstitialImage;
    private TextView headerView;
    private TextView descriptionView;
    private NoAdPresenter overlayHelper;
    private String interstitialCta;
    private boolean hasInterstitial;
    /**
     * Position of the ad in its list, read from the intent with a default of 0. It is passed to
     * every tracking, render and open call.
     */
    int insertionPosition;
    /**
     * Null until adLoadTask first evaluates. The click handlers check for null before using it,
     * and joinChannelMonitor does too.
     */
    Promotion ad;
    /**
     * Set by adLoadTask to a hide-ad request only for Invite ads launched from INVITE. The
     * negative button runs it just before finishing; when it is null, that button only closes the
     * screen.
     */
    Runnable pendingAction;
    private ImageFetcher imageLoader;
    private ToolbarStyler toolbarHelper = null;
    /**
     * Started only from the positive button, for sponsored post or sponsored invite ads. It
     * returns false only while the ad's shareability or the channel's existence is still MAYBE;
     * every other path returns true.
     */
    final ConditionalMonitor joinChannelMonitor = new ConditionalMonitor() {
        @Override
        public final boolean isSatisfied() throws ObservableException {
            boolean isSatisfied = false;
            if (SponsoredAdActivity.this.ad == null) {
                Logger.error("Sponsored Ad activity, the ad should not be null. Stop join channel monitor.", new Object[0]);
                isSatisfied = true;
            } else if (SponsoredAdActivity.this.ad.shareability == TriState.MAYBE) {
                Logger.debug("Sponsored Ad activity - JoinAdsChannelMonitor, the ad is not ready. Waiting...");
            } else if (SponsoredAdActivity.this.ad.shareability == TriState.NO) {
                Logger.info("Sponsored Ad activity, the ad do not exist, not going to open ad");
                isSatisfied = true;
            } else {
                AdUtils.AdCategory adCategory = AdUtils.getAdCategory(SponsoredAdActivity.this.ad);
                if (adCategory == AdUtils.AdCategory.SponsoredPost || adCategory == AdUtils.AdCategory.SponsoredInvite) {
                    // Sponsored categories need a channel. An empty channelUri ends the monitor
                    // with an error log instead of waiting.
                    if (SponsoredAdActivity.this.ad.channelUri.isEmpty()) {
                        Logger.error("Sponsored Ad activity, the channel uri should not be empty for ad type %s and subtype %s", SponsoredAdActivity.this.ad.promotionType.toString(), SponsoredAdActivity.this.ad.placement.toString());
                        isSatisfied = true;
                    } else {
                        Alaskaki.getAppModel();
                        Channel channel = Alaskaki.getDataModel().getChannel(SponsoredAdActivity.this.ad.channelUri);
                        if (channel.exists == TriState.MAYBE) {
                            Logger.debug("Sponsored Ad activity - JoinAdsChannelMonitor, waiting for state channel %s", SponsoredAdActivity.this.ad.channelUri);
                        } else {
                            // When the user already subscribes to or owns the channel, the ad is
                            // not shown. Rendered and Viewed are both recorded, the channel
                            // preview opens with reason Ad, the ad is deleted and the activity
                            // finishes. A channel that does not exist, or that the user has not
                            // joined, goes through renderAd instead.
                            if (channel.exists == TriState.YES && (channel.subscribed || channel.isOwner)) {
                                Alaskaki.getSessionModel().adsCache.recordNonVideoAction(SponsoredAdActivity.this.ad, EventFactory.TrackAd.AdAction.Rendered, AdUtils.interstitialContext, SponsoredAdActivity.this.insertionPosition);
                                Alaskaki.getSessionModel().adsCache.recordNonVideoAction(SponsoredAdActivity.this.ad, EventFactory.TrackAd.AdAction.Viewed, AdUtils.interstitialContext, SponsoredAdActivity.this.insertionPosition);
                                Logger.debug("Sponsored Ad activity - JoinAdsChannelMonitor. Open subscribed channel %s.", SponsoredAdActivity.this.ad.channelUri);
                                ChannelUtil.openPreview(SponsoredAdActivity.this, SponsoredAdActivity.this.ad.channelUri, com.google.common.base.Optional.of(ChannelSubscribe.Reason.Ad));
                                AdUtils.deleteAd(SponsoredAdActivity.this.ad.id);
                                SponsoredAdActivity.this.finish();
                            } else {
                                AdUtils.renderAd(SponsoredAdActivity.this.ad, AdUtils.interstitialContext, SponsoredAdActivity.this, SponsoredAdActivity.this.insertionPosition);
                            }
                            // Set for both branches once the channel state is known, whichever way
                            // it went.
                            isSatisfied = true;
                        }
                    }
                } else {
                    Logger.error("Sponsored Ad activity, unexpected ad type %s", adCategory.toString());
                    isSatisfied = true;
                }
            }
            return isSatisfied;
        }
    };
    /**
     * Re-reads the ad from the session model on each evaluation, so the ad field follows the
     * latest state. Nothing happens while shareability is MAYBE.
     */
    private final ObservableMonitor adLoadTask = new ObservableMonitor((byte) 0) {
        @Override
        public final void evaluate() {
            SponsoredAdActivity.this.ad = Alaskaki.getSessionModel().getAd(SponsoredAdActivity.this.adId);
            if (SponsoredAdActivity.this.ad.shareability != TriState.MAYBE) {
                // expiryTime is in seconds and is compared with the millisecond clock divided by
                // 1000. For example, at 5,000,999 ms the cut-off is 5,000, so an expiryTime of
                // 4,999 shows the overlay while 5,000 still shows the ad.
                if (SponsoredAdActivity.this.ad.shareability == TriState.NO || SponsoredAdActivity.this.ad.expiryTime < System.currentTimeMillis() / 1000L) {
                    // Missing or expired ad: cover the screen with the blocking overlay.
                    NoAdPresenter presenter = SponsoredAdActivity.this.overlayHelper;
                    // The overlay's text view works as a marker. Once the overlay is added, later
                    // evaluations find that view and skip this block, so the overlay is not
                    // stacked again.
                    if (presenter.activity.findViewById(R.id.view_block_overlay_text) == null) {
                        View newView = ((LayoutInflater) presenter.activity.getApplicationContext().getSystemService("layout_inflater")).inflate(R.layout.view_block_overlay, null);
                        GestureOverlayView overlayView = (GestureOverlayView) newView.findViewById(R.id.gestureOverlayView);
                        if (overlayView != null) {
                            overlayView.setOnClickListener(new NoAdOverlayClickListener(presenter));
                        }
                        ((ViewGroup) presenter.activity.findViewById(android.R.id.content)).addView(newView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        ((TextView) presenter.activity.findViewById(R.id.view_block_overlay_text)).setText(presenter.activity.getResources().getString(presenter.messageResId));
                        presenter.activity.getWindow().setSoftInputMode(6);
                    }
                } else {
                    // The image, header and description come from named keys of the ad's
                    // interstitial object. The sponsor name, centred, replaces the empty title set
                    // in onCreate.
                    SponsoredAdActivity.this.imageLoader.loadImage(SponsoredAdActivity.this.ad.interstitial.optString("interstitialImage"), SponsoredAdActivity.this.interstitialImage);
                    SponsoredAdActivity.this.headerView.setText(SponsoredAdActivity.this.ad.interstitial.optString("interstitialHeader"));
                    SponsoredAdActivity.this.headerView.setTypeface(null, Typeface.BOLD);
                    SponsoredAdActivity.this.toolbar.setTitle(SponsoredAdActivity.this.ad.sponsorName);
                    SponsoredAdActivity.this.toolbar.setTitleGravity(Gravity.CENTER);
                    LaunchSource source = LaunchSource.readFrom(SponsoredAdActivity.this.getIntent());
                    // The hide-ad request is armed only for an Invite promotion launched from
                    // INVITE. In every other case it is set to null, so an action armed by an
                    // earlier evaluation does not stay behind.
                    if (SponsoredAdActivity.this.ad.promotionType == Promotion.PromotionType.Invite && source == LaunchSource.INVITE) {
                        SponsoredAdActivity.this.pendingAction = new Runnable() {
                            @Override
                            public final void run() {
                                Alaskaki.getSessionModel().fetchAds(EventFactory.createHideAd(EventFactory.HideAd.HideAdContext.Interstitial, SponsoredAdActivity.this.adId));
                            }
                        };
                    } else {
                        SponsoredAdActivity.this.pendingAction = null;
                    }
                    SponsoredAdActivity.this.descriptionView.setText(SponsoredAdActivity.this.ad.interstitial.optString("interstitialDescription"));
                }
            }
        }
    };

    /**
     * Records where the ad was opened from. It travels in the intent as the constant's ordinal,
     * under a key equal to the enum's class name.
     */
    public enum LaunchSource {
        NONE,
        INVITE,
        UPDATE,
        CHAT;

        private static final String EXTRA_LAUNCH_SOURCE = LaunchSource.class.getName();

        public final void writeTo(Intent i) {
            // Only the ordinal is stored, so reordering the constants changes how intents that
            // were already written are read.
            i.putExtra(EXTRA_LAUNCH_SOURCE, ordinal());
        }

        public static LaunchSource readFrom(Intent i) {
            // A missing extra reads as 0, which is NONE. An ordinal outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            return LaunchSource.values()[i.getIntExtra(EXTRA_LAUNCH_SOURCE, 0)];
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before any field is read, and setContentView runs before the view lookups
        // below.
        getActivityComponent().inject(this);
        setContentView(R.layout.activity_sponsored_ad);
        this.adId = getIntent().getStringExtra("sponsored_ad_id");
        this.adSubtype = (Promotion.Placement) getIntent().getSerializableExtra("sponsored_ad_subtype");
        this.adType = (Promotion.PromotionType) getIntent().getSerializableExtra("sponsored_ad_type");
        this.hasInterstitial = getIntent().getBooleanExtra("sponsored_ad_has_interstitial", false);
        this.interstitialCta = getIntent().getStringExtra("sponsored_ad_interstitial_cta");
        this.insertionPosition = getIntent().getIntExtra("sponsored_ad_insertion_position", 0);
        // XOR with true inverts the emptiness test, so the check passes only for a non-empty adId.
        // When finishIfFalse returns true, onCreate stops before any view or listener is set up.
        if (UiUtils.finishIfFalse(this, true ^ StringUtils.isEmpty(this.adId), "No sponsored ad ID specified in Intent")) {
            return;
        }
        // Taps on the content area differ from the positive button only for sponsored channel ads,
        // which do nothing here. Display posts open the browse URL, and display invites also
        // delete the ad and finish. Taps that come before the ad has loaded are ignored.
        final SponsoredAdActivity activity = this;
        ((RelativeLayout) findViewById(R.id.ads_interstitial_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (SponsoredAdActivity.this.ad != null) {
                    String browseUrl = SponsoredAdActivity.this.ad.interstitial.optString("interstitialBrowseUrl");
                    switch (AdUtils.getAdCategory(SponsoredAdActivity.this.ad)) {
                        case DisplayPost:
                            AdUtils.openAdUrl(SponsoredAdActivity.this.ad, browseUrl, AdUtils.interstitialContext, SponsoredAdActivity.this.insertionPosition, activity);
                            return;
                        case DisplayInvite:
                            AdUtils.openAdUrl(SponsoredAdActivity.this.ad, browseUrl, AdUtils.interstitialContext, SponsoredAdActivity.this.insertionPosition, activity);
                            AdUtils.deleteAd(SponsoredAdActivity.this.adId);
                            SponsoredAdActivity.this.finish();
                            return;
                        case SponsoredInvite:
                            Logger.verbose("Sponsored invite clicked, do nothing");
                            return;
                        case SponsoredPost:
                            Logger.verbose("Sponsored post clicked, do nothing");
                            return;
                        case DisplayNoInterstitialAd:
                            Logger.error("Sponsored Ad, DisplayNoInterstitialAd type handled", new Object[0]);
                            return;
                        default:
                            break;
                    }
                    // Reached only for categories that no case names, since every listed case
                    // returns.
                    Logger.error("Sponsored Ad activity, unspecific type handled", new Object[0]);
                }
            }
        });
        this.interstitialImage = (ObservingImageView) findViewById(R.id.ad_interstitial_image);
        AdUtils.updateCreativeAdImageLayoutParams(this, this.interstitialImage.getLayoutParams());
        this.headerView = (TextView) findViewById(R.id.ad_interstitial_header);
        this.descriptionView = (TextView) findViewById(R.id.ad_interstital_description);
        // The presenter holds this activity and its message resource. adLoadTask uses it to add
        // the blocking overlay.
        this.overlayHelper = new NoAdPresenter(this);
        LaunchSource launchSource = LaunchSource.readFrom(getIntent());
        String headerActionButtonLabel = "";
        String footerActionButtonLabel = "";
        String buttonLabel;
        // An empty CTA or the literal NO_BUTTON falls back to the localized open label. Any other
        // text, such as Install, is used as given for the footer button.
        if (TextUtils.isEmpty(this.interstitialCta) || TextUtils.equals(this.interstitialCta, "NO_BUTTON")) {
            buttonLabel = getResources().getString(R.string.open);
        } else {
            buttonLabel = this.interstitialCta;
        }
        // The negative label depends on both the launch source and the category. From CHAT all
        // four ad categories get close; from INVITE only the invite categories, and from UPDATE
        // only the post categories, get ignore. Any other pair logs an error and leaves both
        // labels empty, and NONE logs without resolving a category.
        switch (launchSource) {
            case CHAT:
                switch (AdUtils.resolveAdCategory(this.adType, this.adSubtype, this.hasInterstitial)) {
                    case DisplayPost:
                        headerActionButtonLabel = getResources().getString(R.string.button_close);
                        footerActionButtonLabel = buttonLabel;
                        break;
                    case DisplayInvite:
                    case SponsoredInvite:
                        headerActionButtonLabel = getResources().getString(R.string.button_close);
                        footerActionButtonLabel = buttonLabel;
                        break;
                    case SponsoredPost:
                        headerActionButtonLabel = getResources().getString(R.string.button_close);
                        footerActionButtonLabel = buttonLabel;
                        break;
                    default:
                        Logger.error("Failed to set the header's action button label from Chat because ad subtype is not recognized; adId=" + this.adId + " adSubtype=" + this.adSubtype + " adType=" + this.adType + " Interstitial" + this.hasInterstitial, new Object[0]);
                        break;
                }
                break;
            case INVITE:
                switch (AdUtils.resolveAdCategory(this.adType, this.adSubtype, this.hasInterstitial)) {
                    case DisplayInvite:
                    case SponsoredInvite:
                        headerActionButtonLabel = getResources().getString(R.string.received_pending_invite_ignore);
                        footerActionButtonLabel = buttonLabel;
                        break;
                    default:
                        Logger.error("Failed to set the header's action button label from Invite because ad subtype is not recognized; adId=" + this.adId + " adSubtype=" + this.adSubtype + " adType=" + this.adType + " Interstitial" + this.hasInterstitial, new Object[0]);
                        break;
                }
                break;
            case UPDATE:
                switch (AdUtils.resolveAdCategory(this.adType, this.adSubtype, this.hasInterstitial)) {
                    case DisplayPost:
                    case SponsoredPost:
                        headerActionButtonLabel = getResources().getString(R.string.received_pending_invite_ignore);
                        footerActionButtonLabel = buttonLabel;
                        break;
                    default:
                        Logger.error("Failed to set the header's action button label from Update because ad subtype is not recognized; adId=" + this.adId + " adSubtype=" + this.adSubtype + " adType=" + this.adType + " Interstitial" + this.hasInterstitial, new Object[0]);
                        break;
                }
                break;
            case NONE:
                Logger.error("Failed to find out where ad is launched", new Object[0]);
                break;
            default:
                break;
        }
        this.toolbar = (ButtonToolbar) findViewById(R.id.button_toolbar);
        this.toolbar.setTitleFontSize(18.0f);
        // The title stays empty until adLoadTask sets the sponsor name.
        this.toolbar.setTitle("");
        this.toolbar.setNegativeButtonLabel(headerActionButtonLabel);
        this.toolbar.setPositiveButtonLabel(footerActionButtonLabel);
        this.toolbar.setPositiveButtonEnabled(true);
        // Runs pendingAction, when armed, before finishing, so an ignored invite is hidden on the
        // way out.
        this.toolbar.setNegativeButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (SponsoredAdActivity.this.pendingAction != null) {
                    SponsoredAdActivity.this.pendingAction.run();
                }
                SponsoredAdActivity.this.finish();
            }
        });
        this.toolbar.setPositiveButtonOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Display ads are routed the same way as a tap on the content area. Sponsored
                // channel ads start joinChannelMonitor, guarded by its running flag so that
                // repeated taps do not start a second run.
                if (SponsoredAdActivity.this.ad != null) {
                    String browseUrl = SponsoredAdActivity.this.ad.interstitial.optString("interstitialBrowseUrl");
                    switch (AdUtils.getAdCategory(SponsoredAdActivity.this.ad)) {
                        case DisplayPost:
                            AdUtils.openAdUrl(SponsoredAdActivity.this.ad, browseUrl, AdUtils.interstitialContext, SponsoredAdActivity.this.insertionPosition, SponsoredAdActivity.this);
                            return;
                        case DisplayInvite:
                            AdUtils.openAdUrl(SponsoredAdActivity.this.ad, browseUrl, AdUtils.interstitialContext, SponsoredAdActivity.this.insertionPosition, SponsoredAdActivity.this);
                            AdUtils.deleteAd(SponsoredAdActivity.this.adId);
                            SponsoredAdActivity.this.finish();
                            return;
                        case SponsoredInvite:
                        case SponsoredPost:
                            if (!SponsoredAdActivity.this.joinChannelMonitor.running) {
                                SponsoredAdActivity.this.joinChannelMonitor.start();
                                return;
                            } else {
                                Logger.debug("Sponsored Ad activity, a request to open/subscribe to channel %s already in progress.", SponsoredAdActivity.this.ad.channelUri);
                                return;
                            }
                        case DisplayNoInterstitialAd:
                            Logger.error("Sponsored Ad activity, DisplayNoInterstitialAd type handled", new Object[0]);
                            return;
                        default:
                            break;
                    }
                    Logger.error("Sponsored Ad activity, unspecific type handled", new Object[0]);
                }
            }
        });
        this.toolbar.setTitleTextStyle(Typeface.BOLD);
        this.toolbarHelper = new ToolbarStyler(this, this.toolbar);
        this.toolbarHelper.applyButtonToolbarStyle(this.toolbar, false);
        setupToolbarBack(this.toolbar);
        // The fetcher is configured here because adLoadTask calls loadImage on it as soon as the
        // activity resumes, with the placeholder drawable loaded beforehand.
        this.imageLoader = new ImageFetcher(this, -1);
        this.imageLoader.memoryCacheEnabled = false;
        this.imageLoader.setCacheParams(new ImageCache.Config());
        this.imageLoader.loadPlaceholderResource(R.drawable.default_sponsor_ad);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting the task here and stopping it in onPause means the ad is read again each time
        // the activity returns to the foreground.
        this.adLoadTask.start();
    }

    @Override
    public void onPause() {
        this.adLoadTask.stop();
        // joinChannelMonitor is stopped here but not restarted in onResume. After a pause, the
        // user must tap the positive button again to continue the channel flow.
        this.joinChannelMonitor.stop();
        super.onPause();
    }
}
