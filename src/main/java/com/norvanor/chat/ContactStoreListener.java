/*
 * Orders content binders by title ignoring case, with null titles first and two null titles
 * treated as equal.
 */
package com.norvanor.chat;

import com.norvanor.ui.ContentBinder;

import java.util.Comparator;

public final class ContactStoreListener implements Comparator {
    final BbmdsModel model;

    public ContactStoreListener(BbmdsModel bbmdsModel) {
        this.model = bbmdsModel;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        ContentBinder lhsBinder = (ContentBinder) lhs;
        ContentBinder rhsBinder = (ContentBinder) rhs;
        String lhsTitle = lhsBinder.getTitle();
        String rhsTitle = rhsBinder.getTitle();
        if (lhsTitle == null) {
            return rhsTitle == null ? 0 : -1;
        }
        if (rhsTitle == null) {
            return 1;
        }
        // Identical titles short-circuit to 0; otherwise "apple" sorts before "Banana", and "Ann"
        // against "ann" gives 0.
        return lhsTitle.equals(rhsTitle) ? 0 : lhsTitle.compareToIgnoreCase(rhsTitle);
    }
}
