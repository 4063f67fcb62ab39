/*
 * Tests PromotionFilter.evaluate on a Promotion parsed from JSON, and equality of promotions
 * parsed from the same payload. The first test shows the order of outcomes. A reply key other than
 * the filter's own key gives KEY_MISMATCH. With the right key, a wanted shared state or type that
 * the promotion lacks gives NO_MATCH. The second test shows that equal payloads, actions included,
 * give equal promotions with equal hash codes.
 */
package com.norvanor.ads;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norvanor.chat.core.filter.RecordFilter.MatchResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PromotionFilterTest {

    @Test
    public void theCoreReplyKeyThenTypeThenSharedStateDecide() throws Exception {
        Promotion promotion = new Promotion();
        promotion.fromJson(new JSONObject("{\"id\":\"p1\",\"type\":\"ChatList\",\"wasShared\":false}"));
        PromotionFilter filter = new PromotionFilter().setType(Promotion.PromotionType.ChatList);

        assertEquals(MatchResult.MATCH, filter.evaluate(promotion, filter.getKey()));
        assertEquals(MatchResult.KEY_MISMATCH, filter.evaluate(promotion, "another reply"));
        // setWasShared returns the same filter, so it now wants a shared promotion, while this one
        // has "wasShared" false.
        assertEquals(MatchResult.NO_MATCH, filter.setWasShared(true).evaluate(promotion, filter.getKey()));
        PromotionFilter postFilter = new PromotionFilter().setType(Promotion.PromotionType.Post);
        assertEquals(MatchResult.NO_MATCH, postFilter.evaluate(promotion, postFilter.getKey()));
    }

    @Test
    public void promotionsFromEqualPayloadsWithActionsAreEqual() throws Exception {
        String payload = "{\"id\":\"p1\",\"type\":\"Post\",\"actionsJs\":[{\"type\":\"open\",\"url\":\"https://example.com\"}]}";
        Promotion first = new Promotion();
        first.fromJson(new JSONObject(payload));
        Promotion second = new Promotion();
        second.fromJson(new JSONObject(payload));

        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }
}
