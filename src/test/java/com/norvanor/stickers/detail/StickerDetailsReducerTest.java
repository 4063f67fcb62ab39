/*
 * Runs StickerDetailsReducer on its own. load parses a JSON pack with
 * WebStickerPackDetails.parseJson, wraps it in a DetailsLoaded action and reduces that action from
 * an empty StickerDetailsState. One test covers a subscription pack that has stickers; the other
 * covers a pack whose licenseType the reducer does not accept.
 */
package com.norvanor.stickers.detail;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norvanor.store.dataobjects.WebStickerPackDetails;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerDetailsReducerTest {
    /**
     * Each call starts from a new default state, so the two tests share nothing.
     */
    private static StickerDetailsState load(String json) throws Exception {
        WebStickerPackDetails details = (WebStickerPackDetails) new WebStickerPackDetails().parseJson(new JSONObject(json));
        return (StickerDetailsState) new StickerDetailsReducer().reduce(new StickerDetailsState(), new DetailViewState.DetailsLoaded(details));
    }

    @Test
    public void loadedPackShowsItsStickers() throws Exception {
        // The SUBSCRIPTION license with a subscriptions array should produce PurchaseState
        // STICKER_CLUB and a subscription list holding club. The artist object's name becomes the
        // publisher name.
        StickerDetailsState state = load("{\"id\":\"cats\",\"name\":\"Cats\",\"licenseType\":\"SUBSCRIPTION\","
                + "\"subscriptions\":[\"club\"],\"artist\":{\"name\":\"Ana\"},"
                + "\"stickers\":[{\"id\":\"s1\"},{\"id\":\"s2\"}]}");

        assertEquals(StickerDetailsState.LoadingState.Loaded, state.getLoadingState());
        assertEquals("cats", state.getStickerPackId());
        assertEquals("Cats", state.getTitle());
        assertEquals("Ana", state.getPublisherName());
        assertEquals(2, state.getStickers().size());
        assertEquals(StickerDetailsState.PurchaseState.STICKER_CLUB, state.getPurchaseState());
        assertEquals(Collections.singletonList("club"), state.getSubscriptionList());
    }

    @Test
    public void packWhoseLicenseCodeFailsTheChecksStaysLocked() throws Exception {
        // With licenseType zz and no subscriptions key, both the purchase type and the purchase
        // state fall to UNAVAILABLE.
        StickerDetailsState state = load("{\"id\":\"dogs\",\"name\":\"Dogs\",\"licenseType\":\"zz\","
                + "\"artist\":{\"name\":\"Bo\"},\"stickers\":[]}");

        assertEquals(StickerDetailsState.PurchaseType.UNAVAILABLE, state.getPurchaseType());
        assertEquals(StickerDetailsState.PurchaseState.UNAVAILABLE, state.getPurchaseState());
        // Equality with an empty list also shows the subscription list is empty rather than null.
        assertEquals(Collections.emptyList(), state.getSubscriptionList());
    }
}
