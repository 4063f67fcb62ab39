/*
 * Checks the JSON helpers on small literal objects. mergeJson is checked with the server object
 * winning at every depth, and jsonEquals, jsonHashCode and toSortedJsonString are checked for
 * ignoring key order. matchesAll is checked against a map of expected values.
 */
package com.norvanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonUtilsTest {

    @Test
    public void serverOptionsOverridePreferencesAtEveryDepth() throws Exception {
        JSONObject server = new JSONObject("{\"theme\":{\"color\":\"red\"},\"sounds\":false}");
        JSONObject preferences = new JSONObject("{\"theme\":{\"color\":\"blue\",\"size\":2},\"vibrate\":true}");

        // Traced: theme.color is red from the server; theme.size is 2 from the preferences, since
        // the server's theme has none; sounds is false, from the server only; vibrate is true,
        // from the preferences only.
        JSONObject merged = JsonUtils.mergeJson(server, preferences);

        assertTrue(JsonUtils.jsonEquals(new JSONObject(
                "{\"theme\":{\"color\":\"red\",\"size\":2},\"sounds\":false,\"vibrate\":true}"), merged));
        // The preferences themselves are left as they were.
        assertEquals("blue", preferences.getJSONObject("theme").getString("color"));
    }

    @Test
    public void equalityIgnoresKeyOrderAndSortedTextIsStable() throws Exception {
        JSONObject one = new JSONObject("{\"a\":1,\"b\":{\"c\":\"x\"}}");
        JSONObject two = new JSONObject("{\"b\":{\"c\":\"x\"},\"a\":1}");
        assertTrue(JsonUtils.jsonEquals(one, two));
        // A deep copy must hash the same as its source.
        assertEquals(JsonUtils.jsonHashCode(one), JsonUtils.jsonHashCode(JsonUtils.deepCopyObject(one)));
        // A change deep inside the nested object is enough to make the two unequal.
        assertFalse(JsonUtils.jsonEquals(one, new JSONObject("{\"a\":1,\"b\":{\"c\":\"y\"}}")));
        assertEquals(JsonUtils.toSortedJsonString(one), JsonUtils.toSortedJsonString(two));
    }

    @Test
    public void matchesAllSkipsMissingKeysButNeedsOneMatch() throws Exception {
        JSONObject json = new JSONObject("{\"type\":\"Text\",\"incoming\":true}");
        Map<String, Object> conditions = new HashMap<>();
        conditions.put("type", "Text");
        conditions.put("missing", "anything");
        // "missing" is absent from the JSON and is skipped, while type matches, so the result is
        // true.
        assertTrue(JsonUtils.matchesAll(json, conditions));

        conditions.put("incoming", false);
        // incoming is true in the JSON but false in the conditions, and one mismatch fails the
        // whole check. An empty map also gives false, since at least one key must match.
        assertFalse(JsonUtils.matchesAll(json, conditions));
        assertFalse(JsonUtils.matchesAll(json, new HashMap<String, Object>()));
    }

    @Test
    public void matchesAllComparesStoredWholeNumbers() throws Exception {
        JSONObject json = new JSONObject("{\"limit\":20,\"recentUpdateId\":7}");
        Map<String, Object> conditions = new HashMap<>();
        // 20 as an Integer and 7L as a Long both match the whole numbers stored in the JSON, so
        // the match does not depend on the boxed type.
        conditions.put("limit", 20);
        conditions.put("recentUpdateId", 7L);
        assertTrue(JsonUtils.matchesAll(json, conditions));
    }
}
