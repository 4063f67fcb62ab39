package com.norvanor.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;
import com.norvanor.store.dataobjects.WebApp;
import com.norvanor.store.http.AppLinkFetcher;
import com.norvanor.store.http.AppLinkPageTask;
import com.norvanor.store.http.CompletionCallback;
import com.norvanor.store.http.SubscriptionsFetcher;
import com.norvanor.store.http.SubscriptionsPageTask;
import com.norvanor.ui.AppStoreItemView;
import com.norvanor.ui.activities.AppDetailsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the store's app links (ContentType.APP) or subscriptions (ContentType.SUBSCRIPTION), one
 * page of up to 40 at a time: the next page is asked for when the last row of a full page is
 * shown. A tap opens the item in AppDetailsActivity.
 */
public final class AppLinksFragment extends Fragment implements View.OnClickListener {
    public enum ContentType {
        APP,
        SUBSCRIPTION,
        STICKER_PACK
    }

    AppLinkFetcher appLinkFetcher;
    SubscriptionsFetcher subscriptionsFetcher;
    View progressView;
    RecyclerView resultsContainer;
    View noResultsView;
    AppLinksAdapter adapter;
    ContentType contentType;
    boolean updateAfterPurchase;
    /**
     * True from a page request until its answer has been applied, so one page is asked for once.
     */
    boolean loading;

    /**
     * The title is kept in the arguments with the type and the purchase flag.
     */
    public static AppLinksFragment newInstance(ContentType type, boolean updateAfterPurchase, String title) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("type", type);
        arguments.putBoolean("updateAfterPurchase", updateAfterPurchase);
        arguments.putString("title", title);
        AppLinksFragment fragment = new AppLinksFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Shows the empty view once loading ended with no row at all.
     */
    static void showNoResults(AppLinksFragment fragment) {
        fragment.noResultsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.contentType = (ContentType) getArguments().getSerializable("type");
        this.updateAfterPurchase = getArguments().getBoolean("updateAfterPurchase", false);
        // The host must be a BaliWatchedActivity; its component sets both fetchers.
        ((BaliWatchedActivity) getActivity()).getActivityComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_links, container, false);
        this.progressView = view.findViewById(R.id.app_links_progress);
        this.noResultsView = view.findViewById(R.id.app_links_no_results);
        this.resultsContainer = (RecyclerView) view.findViewById(R.id.app_links_list);
        this.resultsContainer.setLayoutManager(new LinearLayoutManager(view.getContext()));
        this.adapter = new AppLinksAdapter(this);
        this.resultsContainer.setAdapter(this.adapter);
        loadPage(0);
        return view;
    }

    /**
     * Asks for the page that starts at offset start on the fetcher's executor; the answer is
     * applied on the main thread by AppLinksPageNotifier.
     */
    final void loadPage(int start) {
        this.loading = true;
        this.progressView.setVisibility(View.VISIBLE);
        PageCallback callback = new PageCallback(this.adapter);
        if (this.contentType == ContentType.SUBSCRIPTION) {
            this.subscriptionsFetcher.executor.execute(new SubscriptionsPageTask(this.subscriptionsFetcher, start, callback));
        } else {
            this.appLinkFetcher.executor.execute(new AppLinkPageTask(this.appLinkFetcher, start, callback));
        }
    }

    /**
     * Opens the tapped item (the row's tag) in AppDetailsActivity.
     */
    @Override
    public void onClick(View view) {
        WebApp app = (WebApp) view.getTag();
        Intent intent = new Intent(getActivity(), AppDetailsActivity.class);
        intent.putExtra("type", this.contentType == ContentType.SUBSCRIPTION ? AppDetailsActivity.ItemKind.SUBSCRIPTION : AppDetailsActivity.ItemKind.APPLINK);
        intent.putExtra("app_id", app.getItemId());
        intent.putExtra("updateAfterPurchase", this.updateAfterPurchase);
        startActivity(intent);
    }

    /**
     * Hands one answered page (or none, on failure or at the end) to the main thread, where the
     * rows are inserted and the loading state ends.
     */
    static final class PageCallback implements CompletionCallback<Object> {
        final AppLinksAdapter adapter;

        PageCallback(AppLinksAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onResult(Object page) {
            List<WebApp> apps = page instanceof AppLinkFetcher.AppLinkPage ? ((AppLinkFetcher.AppLinkPage) page).apps
                    : page instanceof SubscriptionsFetcher.SubscriptionPage ? ((SubscriptionsFetcher.SubscriptionPage) page).apps : null;
            apply(apps);
        }

        @Override
        public void onComplete() {
            apply(Collections.<WebApp>emptyList());
        }

        private void apply(final List<WebApp> apps) {
            final AppLinksFragment fragment = this.adapter.fragment;
            if (fragment.getActivity() == null) {
                return;
            }
            fragment.getActivity().runOnUiThread(new PageApplier(this.adapter, apps));
        }
    }

    /**
     * Runs the page step (rows announced from the current count), then appends the rows.
     */
    static final class PageApplier implements Runnable {
        final AppLinksAdapter adapter;
        final List<WebApp> apps;

        PageApplier(AppLinksAdapter adapter, List<WebApp> apps) {
            this.adapter = adapter;
            this.apps = apps;
        }

        @Override
        public void run() {
            new AppLinksPageNotifier(this.adapter, this.apps).run();
            if (this.apps != null) {
                this.adapter.items.addAll(this.apps);
            }
            this.adapter.fragment.loading = false;
        }
    }

    static final class AppLinksAdapter extends RecyclerView.Adapter<ItemHolder> {
        final AppLinksFragment fragment;
        final List<WebApp> items = new ArrayList<>();

        AppLinksAdapter(AppLinksFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * False once the fragment is gone or its view destroyed; a late page is then dropped.
         */
        final boolean isActive() {
            return this.fragment.isAdded() && this.fragment.getView() != null;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(new AppStoreItemView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            WebApp app = this.items.get(position);
            AppStoreItemView view = (AppStoreItemView) holder.itemView;
            view.setApp(app);
            view.setTag(app);
            view.setOnClickListener(this.fragment);
            // Pages hold 40 rows, so only a full last page can have another after it.
            if (position == this.items.size() - 1 && this.items.size() % 40 == 0 && !this.fragment.loading) {
                this.fragment.loadPage(this.items.size());
            }
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }
    }

    static final class ItemHolder extends RecyclerView.ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }
}
