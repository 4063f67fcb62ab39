// Stand-in for the Play services ads SDK's OnCustomRenderedAdLoadedListener (no registry serves it):
// told of custom-rendered ads.
package com.elvefen.android.gms.ads2.doubleclick;

public interface OnCustomRenderedAdLoadedListener {
    void onCustomRenderedAdLoaded(CustomRenderedAd ad);
}
