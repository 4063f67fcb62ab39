/*
 * Adapts a list of SearchResult objects to a RecyclerView. The owning fragment writes both fields
 * directly. results may be null, which reads as an empty list. listener is handed to each holder
 * when it is created, so it must be set before the first holder is made. Each result's type minus
 * one is its view type, which picks the holder class.
 */
package com.norvanor.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;

import java.util.List;

public final class SearchAdapter extends SelectableRecyclerAdapter<SearchResult> {
    ResultClickListener listener;
    List<SearchResult> results;

    public final Object getItemAt(int i) {
        return getItem(i);
    }

    public SearchAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    @Override
    public final SearchResult getItem(int position) {
        // A null list or an out-of-range position returns null instead of throwing.
        if (results == null || position < 0 || position >= getItemCount()) {
            return null;
        }
        return results.get(position);
    }

    @Override
    public final long getItemId(int position) {
        SearchResult item = getItem(position);
        if (item != null) {
            // Ids come from hashCode, so two results with equal hashes share an id.
            return (long) item.hashCode();
        }
        return -1;
    }

    @Override
    public final int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public final ItemBinder<SearchResult> createItemHolder(ViewGroup viewGroup, int viewType) {
        // View types are ResultType values minus one: a ContactResult has type 3, so view type 2,
        // and gets a ContactRowHolder.
        if (viewType == SearchResult.ResultType.CHATS - 1) {
            return new ChatRowHolder(listener);
        }
        if (viewType == SearchResult.ResultType.MESSAGES - 1) {
            return new ConversationRowHolder(listener);
        }
        if (viewType == SearchResult.ResultType.CONTACTS - 1) {
            return new ContactRowHolder(listener);
        }
        if (viewType == SearchResult.ResultType.BBM - 1) {
            return new ContentRowHolder(listener);
        }
        if (viewType == SearchResult.ResultType.CHANNELS - 1) {
            return new FileRowHolder(listener);
        }
        if (viewType == SearchResult.ResultType.HEADER - 1) {
            return new HeaderRowHolder(listener);
        }
        // Reached for NONE (view type 6) and any unmatched type.
        return new EmptyRowHolder(listener);
    }

    @Override
    public final int getItemViewType(int position) {
        return position != -1 ? getItem(position).type - 1 : -1;
    }

    public interface ResultClickListener {
        void onResultSelected(SearchResult searchResult);
    }
}
