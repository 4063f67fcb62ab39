// Stand-in for the ads SDK's shrunk Custom Tabs listener (no registry serves it): the holder that a
// CustomTabsConnection gives the bound client and session to.
package com.elvefen.android.ads.internal;

public interface CustomTabsListener {
}
