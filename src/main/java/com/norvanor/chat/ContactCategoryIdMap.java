/*
 * Maps each categorised contact's user URI to its category id as a Long, built from the model's
 * category list and the contents of each category. The map stays empty while the category list
 * reports isLoaded(), and a single category whose contents report isLoaded() clears it entirely.
 * The value is first computed during construction.
 */
package com.norvanor.chat;

import com.norvanor.async.ComputedValue;
import com.norvanor.async.ObservableException;

import java.util.HashMap;
import java.util.Map;

public final class ContactCategoryIdMap extends ComputedValue {
    final BbmdsModel model;

    public ContactCategoryIdMap(BbmdsModel model) {
        // compute() reads model, so the value is first computed once model is set.
        super();
        this.model = model;
        get();
    }

    @Override
    protected final Object compute() throws ObservableException {
        Map categoryIdsByUser = new HashMap();
        boolean contentsPending = false;
        if (!this.model.observeCategory().isLoaded()) {
            for (ContactCategory contactCategory : this.model.observeCategory().get()) {
                String categoryId = contactCategory.id;
                if (this.model.observeCategoryContents(String.valueOf(categoryId)).isLoaded()) {
                    contentsPending = true;
                } else {
                    for (CategoryContact categoryContact : this.model.observeCategoryContents(String.valueOf(categoryId)).get()) {
                        // Long.valueOf parses the string id, so a non-numeric id throws
                        // NumberFormatException; a user found in several categories keeps the last
                        // one visited.
                        categoryIdsByUser.put(categoryContact.userUri, Long.valueOf(categoryId));
                    }
                }
            }
        }
        // An incomplete mapping is never handed out
        if (contentsPending) {
            categoryIdsByUser.clear();
        }
        return categoryIdsByUser;
    }
}
