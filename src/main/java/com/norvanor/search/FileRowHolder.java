/*
 * Binds a row for a file search result, whose payload is a Channel: an avatar plus a highlighted
 * name, centred vertically, with subtitle and date hidden.
 */
package com.norvanor.search;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanor.chat.Channel;
import com.norvanor.async.ObservableException;
import com.norvanor.util.StringUtils;

final class FileRowHolder extends SearchResultHolder {
    public FileRowHolder(SearchAdapter.ResultClickListener resultClickListener) {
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
        // The cast holds because SearchAdapter creates this holder only for the CHANNELS view
        // type.
        SearchResult.FileResult fileResult = (SearchResult.FileResult) searchResult;
        Channel channel = fileResult.file;
        // A null channel leaves the title text unset for this bind.
        if (channel != null) {
            avatarView.setContent(channel);
            titleView.setHtmlText(StringUtils.highlightText(fileResult.text, channel.name, Color.BLACK));
            subtitleView.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
        }
    }
}
