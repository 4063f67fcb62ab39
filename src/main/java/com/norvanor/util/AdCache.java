/*
 * Holds banner ad wrappers grouped under two string keys. On release() it clears each wrapper's
 * listener, calls c() on any AdView the wrapper holds, and then empties every inner list, every
 * inner map and the outer map.
 */
package com.norvanor.util;

import android.content.Context;

import com.elvefen.android.gms.ads2.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public final class AdCache {

    public AdCache(Context context) {
        this.context = context;
    }

    /**
     * Each outer key maps to an inner map of wrapper lists. The capacity of 10 only sizes the
     * outer table.
     */
    public HashMap<String, HashMap<String, ArrayList<AdMobBannerWrapper>>> adsByKey = new HashMap<String,
            HashMap<String, ArrayList<AdMobBannerWrapper>>>(10);
    public Context context;

    public final void release() {
        for(HashMap<String, ArrayList<AdMobBannerWrapper>> ads
                : adsByKey.values()) {
            for(ArrayList<AdMobBannerWrapper> adList : ads.values()) {
                for(AdMobBannerWrapper ad : adList) {
                    ad.setListener(null);
                    AdView adView = ad.adView;
                    if(adView != null) {
                        adView.c();
                    }
                }
                adList.clear();
            }
            ads.clear();
        }
        adsByKey.clear();
    }

}
