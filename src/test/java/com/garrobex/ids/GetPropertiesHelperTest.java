/*
 * Builds a properties helper over a storage seeded with a nonce, a refresh token and a challenge,
 * then feeds it answers as maps. The first test checks the request body it posts. It also checks
 * that base64 values keyed by claim name are decoded, passed to the success callback in the order
 * of NAMES, and stored. The other two tests send a single semicolon-separated claims value: its
 * first, ecoid entry is dropped and values that are missing become empty strings. Any call to the
 * error callback fails the test, and tearDown clears the static storage so it does not carry into
 * the next test.
 */
package com.garrobex.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The identity service's answer to a properties request, as the signed-in user's app reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetPropertiesHelperTest {
    /**
     * Answers are matched to these names by position, so the order here is the order of the
     * received array.
     */
    private static final String[] NAMES = {"urn:bbid:username", "urn:bbid:phone"};

    private Property[] received;
    private GetPropertiesHelper helper;

    @Before
    public void setUp() {
        IDS.storage = new BBIDStorage(RuntimeEnvironment.getApplication(), "test");
        // Seeds the refresh token that addParams puts into the body as refresh_token=refresh-1.
        IDS.storage.a("nonce", "refresh-1", "challenge-1");
        // The error callback throws, so any failure path shows up as a test failure carrying its
        // info.
        helper = new GetPropertiesHelper(NAMES, (id, properties) -> received = properties, new RequestId(7),
                (result, extended, info) -> { throw new AssertionError(info); });
    }

    @After
    public void tearDown() {
        IDS.storage = null;
    }

    /**
     * NO_WRAP keeps the encoded value on one line with no trailing newline.
     */
    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void propertiesOfTheAnswerAreDecodedStoredAndHanded() {
        String body = helper.addParams(new PostBody()).getString();
        // The claim names are joined with ';' and the whole string is URL-encoded, so ';' and ':'
        // appear percent-encoded.
        assertEquals("grant_type=id_token&refresh_token=refresh-1&claims=" + Uri.encode("urn:bbid:username;urn:bbid:phone"), body);

        Map<String, String> params = new HashMap<>();
        params.put("urn:bbid:username", b64("alice"));
        params.put("urn:bbid:phone", b64("+62811"));
        params.put("expires_in", "3600");
        // The nonce passed here is the one seeded in setUp.
        helper.success("nonce", params);

        assertEquals("alice", received[0].value);
        assertEquals("+62811", received[1].value);
        assertTrue(IDS.storage.g());
        assertEquals("alice", IDS.storage.a(NAMES)[0].value);
    }

    @Test
    public void withoutNamedValuesTheClaimsAreReadInOrderLessTheEcoid() {
        Map<String, String> params = new HashMap<>();
        // ecoid:123 is dropped, so bob fills the username slot and +6290 the phone slot.
        params.put("claims", "ecoid:123;bob;+6290");
        helper.success("nonce", params);

        assertEquals("bob", received[0].value);
        assertEquals("+6290", received[1].value);
        // The ecoid-stripping helper returns null when given null.
        assertNull(IDS.removeEcoidPartFromLibResponseClaims(null));
    }

    @Test
    public void claimsWithFewerValuesThanNamesLeaveTheRestEmpty() {
        Map<String, String> params = new HashMap<>();
        // There are two names but only one value after the ecoid. The second property still
        // exists, with an empty value rather than null.
        params.put("claims", "ecoid:123;bob");
        helper.success("nonce", params);

        assertEquals("bob", received[0].value);
        assertEquals("", received[1].value);
    }
}
