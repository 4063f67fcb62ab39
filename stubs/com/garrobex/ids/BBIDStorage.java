// Stand-in for the identity kit's account storage (no registry serves the kit): the client's keys, refresh token, challenge
// code, user properties and request back-off, kept in SharedPreferences per ecosystem.
package com.garrobex.ids;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

final class BBIDStorage {
    /** The preferences everything is kept in. */
    final SharedPreferences a;
    /** The client id set by IDS_OPT_CLIENT_ID. */
    String clientId;

    BBIDStorage(Context context, String ecosystem) {
        a = context.getSharedPreferences("bbid_" + ecosystem, Context.MODE_PRIVATE);
    }

    /** Whether the stored secrets are consistent: a refresh token needs its client nonce. */
    boolean a() {
        return a.getString("refresh_token", null) == null || a.getString("client_nonce", null) != null;
    }

    /** Stores (or, with nulls, drops) the client nonce, refresh token and challenge code. */
    void a(String clientNonce, String refreshToken, String challengeCode) {
        a.edit().putString("client_nonce", clientNonce).putString("refresh_token", refreshToken)
                .putString("challenge_code", challengeCode).commit();
    }

    /** Drops one stored relying-party token. */
    void a(String tokenName) {
        a.edit().remove(tokenName).commit();
    }

    /** The stored properties of these names; null unless all are stored. */
    Property[] a(String[] names) {
        Property[] props = new Property[names.length];
        for (int i = 0; i < names.length; i++) {
            String value = a.getString("prop:" + names[i], null);
            if (value == null) {
                return null;
            }
            props[i] = new Property(names[i], value);
        }
        return props;
    }

    String getAppGuid() {
        return a.getString("app_guid", null);
    }

    String getClientNonce() {
        return a.getString("client_nonce", null);
    }

    String getServerEntropy() {
        return a.getString("server_entropy", null);
    }

    String getRefreshToken() {
        return a.getString("refresh_token", null);
    }

    /** The challenge code of the signed-in account. */
    String f() {
        return a.getString("challenge_code", null);
    }

    /** Whether the stored properties are still valid. */
    boolean g() {
        long expiry = a.getLong("prop_expiry", 0);
        return a.getBoolean("props_stored", false) && (expiry < 0 || System.currentTimeMillis() < expiry);
    }

    /** Drops the stored properties. */
    void h() {
        SharedPreferences.Editor editor = a.edit();
        for (String key : a.getAll().keySet()) {
            if (key.startsWith("prop:")) {
                editor.remove(key);
            }
        }
        editor.remove("props_stored").remove("prop_expiry").commit();
    }

    /** Stores the properties; expiresIn in seconds, -1 for no expiry. */
    void setProperties(Property[] properties, long expiresIn) {
        SharedPreferences.Editor editor = a.edit();
        for (Property p : properties) {
            if (p != null && p.value != null) {
                editor.putString("prop:" + p.name, p.value);
            }
        }
        editor.putBoolean("props_stored", true)
                .putLong("prop_expiry", expiresIn < 0 ? -1 : System.currentTimeMillis() + expiresIn * 1000).commit();
    }

    /** The stored black list entries. */
    List<String> i() {
        return list("black_list");
    }

    /** Drops the black list. */
    void j() {
        a.edit().remove("black_list").commit();
    }

    /** The stored back-off list entries. */
    List<String> k() {
        return list("backoff_list");
    }

    /** Drops the back-off list. */
    void l() {
        a.edit().remove("backoff_list").commit();
    }

    /** The request back-off settings the server gave, or null. */
    String getReqBackOffConfig() {
        return a.getString("req_backoff_config", null);
    }

    /** The time until which requests are backed off, 0 for none. */
    long getRequestBackOff() {
        return a.getLong("req_backoff_until", 0);
    }

    void clearRequestBackOff() {
        a.edit().remove("req_backoff_config").remove("req_backoff_until").commit();
    }

    /** Nothing is cached outside the preferences, so there is nothing to reload. */
    void reload() {
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        String value = a.getString(key, "");
        for (String s : value.split("\n")) {
            if (!s.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }
}
