/*
 * Keeps up to three MediaView views from the com.facebook.ads library and hands them out by ad id.
 * acquireMediaView returns the view already bound to the id. Otherwise it creates a new view while
 * fewer than three exist, or it rebinds the first view in list order that is not shown and moves
 * that view to the end. A lookup by id does not reorder the list, so index 0 is the view created
 * or rebound longest ago. When all three views are shown, null is returned.
 */
package com.norvanor.ads;

import android.content.Context;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.StringUtils;

import java.util.ArrayList;

public final class AdMediaViewPool {
    public Context context;
    public ArrayList<PooledMediaView> mediaViews;

    public final class PooledMediaView {
        public String adId;
        public com.facebook.ads.MediaView mediaView;

        /**
         * Every pooled view gets the same resource id, R.id.ad_mediaview_layout.
         */
        public PooledMediaView(Context context) {
            this.mediaView = new com.facebook.ads.MediaView(context);
            this.mediaView.setId(R.id.ad_mediaview_layout);
        }
    }

    public AdMediaViewPool(Context context) {
        this.context = context;
        this.mediaViews = new ArrayList<>();
    }

    public final com.facebook.ads.MediaView acquireMediaView(String adId) {
        int i = 0;
        for (PooledMediaView pooledMediaView : this.mediaViews) {
            // A pooled view matches only if its adId is non-null, so a null adId always takes a
            // new or reused view.
            if (pooledMediaView.adId != null && pooledMediaView.adId.equals(adId)) {
                Logger.debug("AdMediaViewPool: Found a MediaView  for adId=%s", new Object[]{StringUtils.safeForLog(adId)});
                return pooledMediaView.mediaView;
            }
        }
        // pool is full: reuse the oldest view that is not currently shown
        if (this.mediaViews.size() >= 3) {
            PooledMediaView reused = null;
            while (i < this.mediaViews.size()) {
                PooledMediaView pooledMediaView = this.mediaViews.get(i);
                if (!pooledMediaView.mediaView.isShown()) {
                    Logger.debug("AdMediaViewPool: Re-use oldest MediaView at index %d (was adId=%s)", new Object[]{Integer.valueOf(i), StringUtils.safeForLog(pooledMediaView.adId)});
                    pooledMediaView.adId = adId;
                    reused = pooledMediaView;
                    break;
                }
                i++;
            }
            if (reused == null) {
                Logger.warn("AdMediaViewPool: Cannot allocate MediaView");
                return null;
            }
            this.mediaViews.remove(reused);
            this.mediaViews.add(reused);
            return reused.mediaView;
        }
        PooledMediaView pooledMediaView = new PooledMediaView(this.context);
        pooledMediaView.adId = adId;
        this.mediaViews.add(pooledMediaView);
        Logger.debug("AdMediaViewPool: Create a new  MediaView. MediaView pool size is  %d", new Object[]{Integer.valueOf(this.mediaViews.size())});
        return pooledMediaView.mediaView;
    }
}
