// Stand-in for the interactive media ads SDK (no registry serves it): where ads would show: the ad player and the UI container.
package com.elvefen.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.elvefen.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public final class AdDisplayContainer {
    private VideoAdPlayer player;
    private ViewGroup adContainer;

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }
}
