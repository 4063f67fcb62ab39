// Stand-in for the identity kit's in-memory cache of relying-party tokens by what they apply to. No identity server
// hands out these tokens here: for a signed-in account (the sign-in stand-in kept its refresh token in the kit's storage)
// a relying party's token and its TOKEN_SECRET are made here, as the server would give them, when none is cached. Signed
// out, none is made, and the kit's request fails as the kit's does (no existing req_token).
package com.garrobex.ids;

import java.util.HashMap;
import java.util.Map;

final class TokenTempCache {
    private static final Map<String, Object[]> tokens = new HashMap<>();

    /** Keeps a token and its parameters for appliesTo until it expires (millis since the epoch). */
    static synchronized void put(String appliesTo, String token, TokenParam[] params, long expiresAt) {
        tokens.put(appliesTo, new Object[] {token, params, expiresAt});
    }

    /** Whether an unexpired token for appliesTo is cached; for a signed-in account one is made when none is. */
    static synchronized boolean a(String appliesTo) {
        Object[] entry = tokens.get(appliesTo);
        if ((entry == null || (Long) entry[2] <= System.currentTimeMillis()) && IDS.getStorage() != null
                && IDS.getStorage().getRefreshToken() != null) {
            put(appliesTo, Entropy.randomToken(), new TokenParam[] {new TokenParam("TOKEN_SECRET", Entropy.randomToken())},
                    System.currentTimeMillis() + 3600 * 1000L);
            return true;
        }
        return entry != null && (Long) entry[2] > System.currentTimeMillis();
    }

    /** The cached token. */
    static synchronized String b(String appliesTo) {
        Object[] entry = tokens.get(appliesTo);
        return entry == null ? null : (String) entry[0];
    }

    /** The cached token's parameters. */
    static synchronized TokenParam[] c(String appliesTo) {
        Object[] entry = tokens.get(appliesTo);
        return entry == null ? null : (TokenParam[]) entry[1];
    }

    /** Drops the cached token. */
    static synchronized void d(String appliesTo) {
        tokens.remove(appliesTo);
    }

    /** A short name of the token type for logs. */
    static String e(String appliesTo) {
        int colon = appliesTo == null ? -1 : appliesTo.lastIndexOf(':');
        return colon < 0 ? String.valueOf(appliesTo) : appliesTo.substring(colon + 1);
    }
}
