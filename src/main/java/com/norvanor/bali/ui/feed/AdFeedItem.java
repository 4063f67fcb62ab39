/*
 * Wraps one server promotion as a feed entry whose sort value comes from the promotion's position
 * data. open either sends the user straight to the ad's browse URL, after recording Rendered and
 * Viewed, or launches SponsoredAdActivity and records Opened. The action-mode menu is split across
 * three methods: getMenuResIds returns null or an empty array, prepareMenu adds every item in
 * code, and onMenuItemClicked dispatches on the item id. Every tracking call passes
 * insertionPosition, which the caller sets after construction; until then it is 0.
 */
package com.norvanor.bali.ui.feed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.ads.AdRepository;
import com.norvanor.ads.AdsModel;
import com.norvanor.ads.AdUtils;
import com.norvanor.ads.Promotion;
import com.norvanor.async.Condition;
import com.norvanor.async.ConditionalMonitor;
import com.norvanor.async.ObservableException;
import com.norvanor.log.Logger;
import com.norvanor.ui.activities.SponsoredAdActivity;
import com.norvanor.ui.dialogs.InfoDialog;
import com.norvanor.util.StringUtils;
import com.norvanor.util.TriState;

/**
 * A final feed item of type AD, keyed by the promotion id, so two items built from the same
 * promotion share a key.
 */
public final class AdFeedItem extends FeedItem {
    public final Promotion ad;

    /**
     * Position in the feed where the ad was inserted, reported with the ad events.
     */
    public int insertionPosition = 0;

    public AdFeedItem(Promotion ad) {
        // The index is computed by a static helper because nothing on the instance can be used
        // before super returns.
        super(FeedItemType.AD, parseOrderingIndex(ad));
        this.ad = ad;
    }

    /**
     * @return the ordering index of the ad, or 0 if it can't be read
     */
    private static long parseOrderingIndex(Promotion ad) {
        try {
            // A missing orderingIndex key falls back to "0", giving 0. A value that is not a whole
            // number, such as "abc" or "12.5", throws and is caught below. ad.position must be
            // non-null.
            return Long.parseLong(ad.position.optString("orderingIndex", "0"));
        }
        catch (NumberFormatException ex) {
            Logger.error(
                    ex,
                    "AdUtils: Failed to get orderingIndex of adId=" + ad.id);

            // A failed parse sorts the ad with index 0, the same as an ad with no index at all.
            return 0;
        }
    }

    @Override
    public final String getKey() {
        return ad.id;
    }

    @Override
    public final void open(Activity activity) {
        // do we have to open the url right away?
        if (!AdUtils.hasAdContent(ad)) {
            // mark the ad as rendered and viewed before opening its url
            Alaskaki.getSessionModel().adsCache
                    .recordNonVideoAction(
                            ad,
                            AdRepository.EventFactory.TrackAd.AdAction.Rendered,
                            AdRepository.EventFactory.TrackAd.AdContext.Banner,
                            insertionPosition);

            // Viewed is recorded right after Rendered, with the same Banner context and position,
            // so an ad opened without being scrolled past still gets both events.
            Alaskaki.getSessionModel().adsCache
                    .recordNonVideoAction(
                            ad,
                            AdRepository.EventFactory.TrackAd.AdAction.Viewed,
                            AdRepository.EventFactory.TrackAd.AdContext.Banner,
                            insertionPosition);
            // Both events are recorded before the URL is opened, so they are counted even if
            // opening hands control to another app.
            AdUtils.openAdUrl(
                    ad,
                    ad.browseUrl,
                    AdUtils.bannerContext,
                    insertionPosition,
                    activity);
        }
        else {
            // This branch is taken when the ad has content of its own, so a dedicated activity is
            // started to show it.
            Intent intent = new Intent(activity, SponsoredAdActivity.class);
            intent.putExtra("sponsored_ad_id", ad.id);
            intent.putExtra("sponsored_ad_subtype", ad.placement);
            intent.putExtra("sponsored_ad_type", ad.promotionType);
            // This repeats the hasAdContent check that chose the branch, so here it carries that
            // same result.
            intent.putExtra(
                    "sponsored_ad_has_interstitial",
                    AdUtils.hasAdContent(ad));
            // A missing callToAction key sends an empty string, not null.
            intent.putExtra(
                    "sponsored_ad_interstitial_cta",
                    ad.interstitial.optString("callToAction", ""));
            intent.putExtra(
                    "sponsored_ad_insertion_position",
                    insertionPosition);
            // Marks the launch as coming from the update feed, so the activity can tell this entry
            // point apart.
            SponsoredAdActivity.LaunchSource.UPDATE.writeTo(intent);
            // startActivity returns at once, so Opened is recorded when the launch is requested,
            // not when the activity appears.
            activity.startActivity(intent);

            // mark as Opened when the user opens the ad activity
            Alaskaki.getSessionModel().adsCache
                    .recordNonVideoAction(
                            ad,
                            AdRepository.EventFactory.TrackAd.AdAction.Opened,
                            AdRepository.EventFactory.TrackAd.AdContext.Banner,
                            insertionPosition);
        }
    }

    @Override
    public final Integer[] getMenuResIds() {
        // Blockable ads get an empty array here and receive all their items, the block item plus
        // any category items, from prepareMenu.
        if (ad.blockable) {
            // the menu is filled in prepareMenu
            return new Integer[0];
        }

        // The result depends on the category, and prepareMenu makes the same category choice when
        // it adds items.
        switch (AdUtils.getAdCategory(ad)) {
            case DisplayPost:
            case DisplayNoInterstitialAd:
                // A display ad with no browse URL returns null here, and prepareMenu would add
                // nothing for it anyway.
                if (StringUtils.isEmpty(ad.browseUrl)) {
                    return null;
                }

                return new Integer[0];
            case SponsoredPost:
                // Sponsored posts always get an empty array; their call-to-action item is added in
                // prepareMenu.
                return new Integer[0];

            default:
                return null;
        }
    }

    @Override
    public final String getTitle(Activity activity) {
        return ad.sponsorName;
    }

    @Override
    public final void prepareMenu(final Menu menu, Activity activity) {
        if (ad.blockable) {
            // The block item's title is formatted with the sponsor name, and the confirm dialog
            // later uses the same string as its title.
            menu.add(
                    Menu.NONE,
                    R.id.actionmode_feed_list_ad_block,
                    Menu.NONE,
                    activity.getResources()
                    .getString(R.string.update_list_menu_ads_block_sponsor, ad.sponsorName))
                    .setIcon(R.drawable.ic_block);
        }

        // The button text is fetched once and used by whichever category branch adds an item.
        String adCTAText = AdUtils.getButtonText(ad, activity);

        switch (AdUtils.getAdCategory(ad)) {
            case SponsoredPost:
                menu.add(
                        Menu.NONE,
                        R.id.actionmode_menu_feed_list_ad_addchannel,
                        Menu.NONE,
                        adCTAText)
                        .setIcon(R.drawable.ic_open_in_new);

                // Show the item only when we know the user is not subscribed
                ConditionalMonitor.startWatching(
                        new Condition() {
                            @Override
                            public final boolean test() throws ObservableException {
                                // The subscription state is three-valued, and MAYBE means it is
                                // not yet known.
                                TriState subscribed = Alaskaki.getDataModel().getChannelUri(ad.channelUri);
                                // While the state is unknown the menu is left alone and false is
                                // returned. The item keeps the default visibility it got from
                                // Menu.add.
                                if (subscribed == TriState.MAYBE) {
                                    return false;
                                }

                                // A known NO shows the add-channel item and any other known state
                                // hides it; returning true then reports the condition as settled.
                                if (subscribed == TriState.NO) {
                                    menu.findItem(R.id.actionmode_menu_feed_list_ad_addchannel)
                                            .setVisible(true);
                                } else {
                                    menu.findItem(R.id.actionmode_menu_feed_list_ad_addchannel)
                                            .setVisible(false);
                                }

                                return true;
                            }
                        });
                break;

            case DisplayPost:
            case DisplayNoInterstitialAd:
                // This matches getMenuResIds: the browse item exists only when browseUrl is
                // non-empty.
                if (!StringUtils.isEmpty(ad.browseUrl)) {
                    menu.add(
                            Menu.NONE,
                            R.id.actionmode_menu_feed_list_ad_calltoaction_browse,
                            Menu.NONE,
                            adCTAText)
                            .setIcon(R.drawable.ic_open_in_new);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public final boolean onMenuItemClicked(int itemId, final Activity activity) {
        // Every recognised id leaves this true; only the default branch sets it to false.
        boolean success = true;

        switch (itemId) {
            case R.id.actionmode_menu_feed_list_ad_calltoaction_browse:
                AdUtils.openAdUrl(
                        ad,
                        ad.browseUrl,
                        AdUtils.bannerContext,
                        insertionPosition,
                        activity);
                break;

            case R.id.actionmode_menu_feed_list_ad_addchannel:
                // The add-channel item renders the ad in the banner context, not the browse URL.
                AdUtils.renderAd(ad, AdUtils.bannerContext, activity, insertionPosition);
                break;

            case R.id.actionmode_feed_list_ad_block:
                // The block item asks for confirmation first; nothing is sent until the positive
                // button is pressed.
                final InfoDialog dialog = InfoDialog.newInstance(true);
                dialog.title = activity.getResources()
                        .getString(R.string.update_list_menu_ads_block_sponsor, ad.sponsorName);

                // Only Channel and Display placements get explanatory text; any other placement
                // shows the dialog with title and buttons only.
                switch (ad.placement) {
                    case Channel:
                        dialog.setFirstInfo(
                                activity.getResources()
                                .getString(R.string.ad_block_channel, ad.sponsorName));
                        break;

                    case Display:
                        dialog.setFirstInfo(
                                activity.getResources()
                                .getString(R.string.ad_block_sponsor, ad.sponsorName));
                        break;

                    default:
                        break;
                }

                dialog.setNegativeText(R.string.button_cancel);
                dialog.setPositiveText(R.string.button_block);

                dialog.positiveListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // The dialog is dismissed before the block-sponsor request is
                                // handed to fetchAds with the ad id.
                                dialog.dismiss();
                                Alaskaki.getSessionModel()
                                        .fetchAds(
                                                AdsModel.ChatListAdFactory
                                                .createBlockSponsor(
                                                        AdRepository.EventFactory.BlockSponsor
                                                        .BlockSponsorContext
                                                        .Banner,
                                                        ad.id));
                            }
                        };

                dialog.negativeListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                dialog.dismiss();
                            }
                        };

                // The cast throws ClassCastException if the activity is not a FragmentActivity.
                dialog.showDialog((android.support.v4.app.FragmentActivity) activity);
                break;

            default:
                // An unrecognised id returns false but still records Rendered and Viewed for this
                // ad.
                success = false;

                // Any other tap counts as the ad being rendered and viewed.
                Alaskaki.getSessionModel().adsCache
                        .recordNonVideoAction(
                                ad,
                                AdRepository.EventFactory.TrackAd.AdAction.Rendered,
                                AdRepository.EventFactory.TrackAd.AdContext.Banner,
                                insertionPosition);
                Alaskaki.getSessionModel().adsCache
                        .recordNonVideoAction(
                                ad,
                                AdRepository.EventFactory.TrackAd.AdAction.Viewed,
                                AdRepository.EventFactory.TrackAd.AdContext.Banner,
                                insertionPosition);
                break;
        }

        return success;
    }

    @Override
    public final long toSeconds(long timestamp) {
        // Only values strictly between 0 and 10000000000 go through the helper. For example 0, -5
        // and 10000000000 are all returned unchanged.
        if ((timestamp < 10000000000L) && (timestamp > 0)) {
            // positive timestamps below 10000000000 are converted by the helper
            return UpdateItemHelper.nextUniqueId(timestamp);
        }

        return timestamp;
    }

    /**
     * Returns the same object as the public ad field.
     */
    public final Promotion getAd() {
        return ad;
    }
}
