/*
 * Keeps only those source items whose opened flag is false, and matches decides this for each
 * item.
 */
package com.norvanor.ads;

import com.norvanor.async.ObservableException;
import com.norvanor.async.Value;
import com.norvanor.d.text.FilteredList;

// Filtered list of promotions that have not been opened.
public final class UnopenedPromotionsList extends FilteredList {
    final AdsModel adsModel;

    public UnopenedPromotionsList(AdsModel adsModel, Value source) {
        super(source);
        this.adsModel = adsModel;
    }

    @Override
    public final boolean matches(Object item) throws ObservableException {
        // Every item is cast to Promotion, so a source holding other types throws
        // ClassCastException here.
        return !((Promotion) item).opened;
    }
}
