// Stand-in for the identity kit's cookie tracker for its web screens: accepts cookies and remembers the pages loaded.
package com.garrobex.ids;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

final class CookieTracker {
    final List<String> urls = new ArrayList<>();

    void setAcceptCookies() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    void clearCookies(RequestId requestId) {
        Ln.t("CookieTracker request_id=%s - clearing cookies", requestId);
        CookieManager.getInstance().removeAllCookies(null);
        urls.clear();
    }

    void trackUrl(String url) {
        urls.add(url);
    }
}
