/*
 * Polls the AdsModel post-ad list each time test runs. While the list is pending, nothing happens
 * and false is returned. Once it has loaded, rendered promotions are deleted by id and true is
 * returned.
 */
package com.norvanor.ads;

import com.norvanor.async.Condition;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableList;
import com.norvanor.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Waits until the post ads are available, then deletes the rendered ones.
 */
public final class RenderedPostAdsRemover implements Condition {
    final AdsModel adsModel;

    public RenderedPostAdsRemover(AdsModel adsModel) {
        this.adsModel = adsModel;
    }

    @Override
    public final boolean test() throws ObservableException {
        boolean result;
        ObservableList<Promotion> postAds = adsModel.getPostAds();
        // A pending list deletes nothing, so no ad is removed before the list has loaded.
        if (postAds.isPending()) {
            result = false;
        } else {
            List<String> deleteThese = new ArrayList<>();
            for (Promotion c : postAds.get()) {
                if (c.rendered) {
                    deleteThese.add(c.id);
                }
            }
            Logger.debug(AdsModel.LOG_TAG + "Removing rendered ads " + deleteThese);
            AdUtils.deleteAds(deleteThese);
            // True is returned even if no promotion was rendered, and deleteAds is then given an
            // empty list.
            result = true;
        }
        return result;
    }
}
