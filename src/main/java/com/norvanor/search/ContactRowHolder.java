/*
 * Binds a contact search row that shows only an avatar and a title, with the content area centred
 * vertically.
 */
package com.norvanor.search;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanor.phone.LocalContact;
import com.norvanor.async.ObservableException;
import com.norvanor.util.StringUtils;

final class ContactRowHolder extends SearchResultHolder {
    public ContactRowHolder(SearchAdapter.ResultClickListener resultClickListener) {
        super(resultClickListener);
    }

    @Override
    public final void bind(SearchResult searchResult, int i) throws ObservableException {
        super.bind(searchResult, i);
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) contentInfoView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        // The cast relies on SearchAdapter creating this holder only for the CONTACTS view type;
        // any other result class would throw ClassCastException here.
        SearchResult.ContactResult contactResult = (SearchResult.ContactResult) searchResult;
        LocalContact localContact = contactResult.contact;
        // With a null contact only the resets above apply, and the title text is not set on this
        // bind.
        if (localContact != null) {
            avatarView.setContent(localContact);
            titleView.setHtmlText(StringUtils.highlightText(contactResult.text, localContact.displayName, Color.BLACK));
            subtitleView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
        }
    }
}
