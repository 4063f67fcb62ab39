// Stand-in for the interactive media ads SDK (no registry serves it): tells the SDK how far the content has played.
package com.elvefen.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
