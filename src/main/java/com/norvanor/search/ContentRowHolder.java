/*
 * Binds a row for a user-profile search result: an avatar and a highlighted name, plus a subtitle
 * whose source depends on the ContentResult subclass.
 */
package com.norvanor.search;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanor.chat.UserProfile;
import com.norvanor.d.text.ConversationText;
import com.norvanor.async.ObservableException;
import com.norvanor.util.StringUtils;

final class ContentRowHolder extends SearchResultHolder {
    public ContentRowHolder(SearchAdapter.ResultClickListener resultClickListener) {
        super(resultClickListener);
    }

    @Override
    public final void bind(SearchResult searchResult, int i) throws ObservableException {
        super.bind(searchResult, i);
        // Holders are reused, so every visibility is reset on each bind.
        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.GONE);
        avatarView.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) contentInfoView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        if (searchResult instanceof SearchResult.ContentResult) {
            SearchResult.ContentResult contentResult = (SearchResult.ContentResult) searchResult;
            UserProfile userProfile = contentResult.content;
            // A null profile leaves the row with only the visibility and gravity resets above.
            if (userProfile != null) {
                avatarView.setContent(userProfile);
                // The title is the HTML that StringUtils.highlightText builds from the result's
                // text and the profile's raw name.
                titleView.setHtmlText(StringUtils.highlightText(contentResult.text, ConversationText.rawName(userProfile), Color.BLACK));
                // Subtitled results show their own subtitle string and plain ones show the
                // profile's personal message. A bare ContentResult, which is not abstract, matches
                // neither and keeps the subtitle GONE.
                if (searchResult instanceof SearchResult.ContentResult.SubtitledContentResult) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(((SearchResult.ContentResult.SubtitledContentResult) searchResult).subtitle);
                } else if (searchResult instanceof SearchResult.ContentResult.PlainContentResult) {
                    subtitleView.setVisibility(View.VISIBLE);
                    subtitleView.setText(userProfile.personalMessage);
                }
            }
        }
    }
}
