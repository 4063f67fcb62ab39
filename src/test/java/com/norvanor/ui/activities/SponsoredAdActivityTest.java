/*
 * Follows one display ad from delivery to its click. A raw requestListAdd message on the ads
 * channel puts the ad into the core, and the ads model is polled until it holds the ad. A feed
 * item then opens SponsoredAdActivity from a host activity, and the test checks the header, the
 * description, the sponsor title and the call-to-action button. The open and the click are each
 * checked twice: once by the intent they start, and once by waiting for the ad's opened or browsed
 * flag to come back through the model.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bbm.ap.CoreService;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ads.AdsModel;
import com.norvanor.ads.Promotion;
import com.norvanor.bali.ui.feed.AdFeedItem;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.util.TriState;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A display ad with an interstitial, opened from its feed item, shows the sponsor, header and
 * description the ads model holds for it; its open and the button's click are tracked.
 */
@RunWith(RobolectricTestRunner.class)
public class SponsoredAdActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheAdOpenedFromTheFeedAndTracksOpenAndClick() throws Exception {
        CoreConnection.connect();
        String adId = "feed-ad-7";
        // expiryTime is a string of Unix seconds one hour ahead, so the ad does not expire during
        // the test. The interstitial object carries the texts and the browse URL checked below.
        JSONObject ad = new JSONObject().put("id", adId).put("type", "Post").put("subType", "Display")
                .put("sponsorName", "Harbor Coffee")
                .put("expiryTime", String.valueOf(System.currentTimeMillis() / 1000L + 3600))
                .put("interstitial", new JSONObject().put("interstitialHeader", "Two for one")
                        .put("interstitialDescription", "Every morning this week").put("callToAction", "Visit")
                        .put("interstitialBrowseUrl", "about:blank"));
        // The ad server's delivery: the ad put into the ads channel's ad list.
        CoreService.getInstance().msgToService(CoreService.ADS, new JSONObject().put("requestListAdd",
                new JSONObject().put("type", "ad").put("elements", new JSONArray().put(ad))).toString().getBytes(StandardCharsets.UTF_8));
        // The ads are read from the session model, the same model the waits below poll.
        AdsModel ads = Alaskaki.getSessionModel();
        // The model keeps an element only while someone holds it: the feed holds the ad it shows.
        Promotion[] shown = new Promotion[1];
        // Each pass fetches the ad again into shown[0] and stops once its shareability is YES. The
        // one-element array lets the lambda store a value the test keeps afterwards.
        CoreConnection.await(() -> (shown[0] = ads.getAd(adId)).shareability == TriState.YES);

        // The updates feed opens the ad through its feed item.
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening through the feed item starts the intent checked next, and the opened flag
        // awaited after it must also come back through the model.
        new AdFeedItem(shown[0]).open(feed);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(SponsoredAdActivity.class.getName(), intent.getComponent().getClassName());
        // opened changes only after the open has passed through the core and back into the model,
        // so the test waits before asserting.
        CoreConnection.await(() -> ads.getAd(adId).opened);
        assertTrue("the open reached the core", ads.getAd(adId).opened);

        SponsoredAdActivity activity = Robolectric.buildActivity(SponsoredAdActivity.class, intent).setup().get();
        // The header is filled in asynchronously, so the test waits for non-empty header text
        // before comparing any text.
        CoreConnection.await(() -> ((TextView) activity.findViewById(R.id.ad_interstitial_header)).length() > 0);
        assertEquals("Two for one", ((TextView) activity.findViewById(R.id.ad_interstitial_header)).getText().toString());
        assertEquals("Every morning this week", ((TextView) activity.findViewById(R.id.ad_interstital_description)).getText().toString());
        ButtonToolbar toolbar = activity.findViewById(R.id.button_toolbar);
        assertEquals("Harbor Coffee", toolbar.getTitleView().getText().toString());
        assertEquals("Visit", toolbar.getPositiveButton().getText().toString());

        // The positive button carries the call-to-action text; the test expects its click to start
        // BrowserActivity with the ad's browse URL under browser_url.
        toolbar.getPositiveButton().performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("about:blank", browser.getStringExtra("browser_url"));
        // Like opened, browsed reflects the click only once the core has answered.
        CoreConnection.await(() -> ads.getAd(adId).browsed);
        assertTrue("the click reached the core", ads.getAd(adId).browsed);
    }
}
