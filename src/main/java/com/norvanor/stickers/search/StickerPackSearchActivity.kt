/*
 * Drives an incremental sticker pack search screen. Text typed into the toolbar SearchView flows
 * through an Rx chain that shows or hides the clear button, resets the presenter's store or marks
 * it loading, debounces, and finally calls presenter.search. The store reports back through
 * onChanged, which copies keyword, load state and a load-more flag into fields and toggles the
 * loading, error, empty and list views. Reaching the last row makes SearchAdapter request the next
 * page. The search subscription is disposed on pause and rebuilt on resume, and the presenter
 * holds the activity only through a WeakReference cleared on destroy.
 */
package com.norvanor.stickers.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import com.norvanor.R
import com.norvanor.adapters.trackers.StickerPackTracker
import com.norvanor.bali.ui.main.base.BaliWatchedActivity
import com.norvanor.diagnostics.EventTracker
import com.norvanor.async2.SearchQueryObservable
import com.norvanor.async2.SearchEvents.SearchSubmitListener
import com.norvanor.store.dataobjects.WebStickerPack
import com.norvanor.ui.activities.StickerDetailsActivity
import com.norvanor.ui.adapters.StickerPackAdapter
import com.norvanor.ui.flux.Listener
import com.norvanor.ui.viewholders.StickerPackViewHolder
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Acts both as the store's listener for StickerPackSearchState and as the click listener given to
 * every row of the adapter.
 */
class StickerPackSearchActivity : BaliWatchedActivity(), Listener<StickerPackSearchState>, StickerPackViewHolder.OnStickerClickListener {

    /**
     * Set by activityComponent.inject in onCreate; reading any of these three before that throws.
     */
    internal lateinit var presenter: StickerPackSearchPresenter
    internal lateinit var stickerTracker: StickerPackTracker
    /**
     * Scheduler on which the debounce in bindSearchView runs.
     */
    internal lateinit var debounceScheduler: Scheduler

    private lateinit var adapter: StickerPackAdapter
    private var searchView: SearchView? = null
    private lateinit var errorView: View
    private lateinit var retryButton: View
    private lateinit var noDataView: View
    private lateinit var searchCloseBtn: View
    private lateinit var stickerRecyclerView: RecyclerView
    private lateinit var loadingIndicator: View
    private lateinit var loadMoreLoadingIndicator: View
    /**
     * False while a first or next page is loading or the store reports no more data; SearchAdapter
     * also clears it before asking for a page, so one scroll to the end sends one request.
     */
    private var canLoadMore: Boolean = true
    /**
     * Keyword and load state last reported by onChanged; bindSearchView compares typed text
     * against them, and SearchAdapter pages with this keyword.
     */
    private var keyword: String = ""
    private var loadState: StickerPackSearchState.SearchLoadingState = StickerPackSearchState.SearchLoadingState.None
    /**
     * Set in onResume and cleared by the next debounced query, see consumeJustResumed.
     */
    private var justResumed = false
    /**
     * Request code for the details screen started from onStickerClick.
     */
    private val requestCode = 10001

    // Swallows errors of the search stream
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(it: Throwable) {}
    }

    /**
     * The getter swaps in a fresh container once the old one is disposed, so after onPause
     * disposes it, the subscription added by onResume's rebind is kept rather than disposed on
     * add.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()
        get() {
            if (field.isDisposed) {
                field = CompositeDisposable()
            }
            return field
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_pack_search)

        activityComponent.inject(this)

        val toolbar = findViewById<View>(R.id.main_toolbar) as Toolbar
        setupToolbarWithTitle(toolbar, resources.getString(R.string.search_stickers))
        errorView = findViewById(R.id.server_unavailable_container)!!
        loadingIndicator = findViewById(R.id.sticker_search_loading_indicator)!!
        loadMoreLoadingIndicator = findViewById(R.id.loading_container)!!
        retryButton = errorView.findViewById(R.id.retry_button)!!
        // Retries with whatever text is in the search box; nothing happens if the box is empty or
        // the menu has not created the SearchView yet.
        retryButton.setOnClickListener {
            val query = searchView?.query ?: ""
            if (query.isNotEmpty()) {
                presenter.search(query.toString())
            }
        }
        noDataView = findViewById(R.id.view_no_data)!!
        stickerRecyclerView = findViewById(R.id.recyclerview_search_sticker)!!
        val stickerPackLayoutManager = LinearLayoutManager(this)

        adapter = SearchAdapter(this, stickerRecyclerView, this)

        stickerRecyclerView.layoutManager = stickerPackLayoutManager
        stickerRecyclerView.adapter = adapter
        // Weak so the presenter does not keep a destroyed activity alive; onDestroy clears it.
        presenter.activity = WeakReference(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.options_menu_in_app_search, menu)

        menu.findItem(R.id.search)?.let {
            val searchView = MenuItemCompat.getActionView(it) as SearchView
            // Expanded and not iconified so the search field is open as soon as the screen shows;
            // MAX_VALUE lets it fill the toolbar width.
            MenuItemCompat.expandActionView(it)
            searchView.queryHint = getString(R.string.search_stickers)
            searchView.isIconified = false
            searchView.maxWidth = Integer.MAX_VALUE
            bindSearchView(searchView)
            // The keyboard's editor action goes through SearchSubmitListener straight to
            // presenter.search, without the debounce and length filter of bindSearchView.
            searchView.findViewById<AutoCompleteTextView>(R.id.search_src_text)!!
                    .setOnEditorActionListener(SearchSubmitListener(searchView, { query ->
                presenter.search(query)
            }))
            this.searchView = searchView
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_sticker_search -> {
                startActivity(Intent(this, StickerPackSearchActivity::class.java))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Rebinding re-subscribes to the query stream that onPause disposed; the flag lets the
        // first debounced query afterwards be dropped if results are already listed.
        justResumed = true
        searchView?.let {
            bindSearchView(it)
        }
    }

    override fun onPause() {
        super.onPause()
        disposables.dispose()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
        presenter.activity?.clear()
    }

    override fun onStickerClick(stickerPack: WebStickerPack, row: Int) {
        stickerTracker.trackStickerPackView("Search", stickerPack.sku)
        startActivityForResult(StickerDetailsActivity.createIntent(this, stickerPack.itemId, false, row, EventTracker.StickerSource.StickerSearch), requestCode)
    }

    /**
     * runOnUiThread puts the view updates on the UI thread whichever thread the store notifies
     * from.
     */
    override fun onChanged(state: StickerPackSearchState) = runOnUiThread {
        // Example: Loaded with noMoreData false gives true; Load or LoadMore gives false until a
        // later state arrives.
        canLoadMore = state.searchLoadingState != StickerPackSearchState.SearchLoadingState.Load &&
                state.searchLoadingState != StickerPackSearchState.SearchLoadingState.LoadMore &&
                !state.noMoreData
        keyword = state.keyword
        loadState = state.searchLoadingState
        updateLoadingIndicators(state)
        updateErrorView(state)
        updateNoDataView(state)
        updateStickerList(state)
    }

    private fun bindSearchView(searchView: SearchView) {
        searchCloseBtn = searchView.findViewById(R.id.search_close_btn)!!
        val subscribe = SearchQueryObservable(searchView)
                .doOnNext { query -> searchCloseBtn.visibility = if (query.isEmpty()) View.GONE else View.VISIBLE }
                .doOnNext { query ->
                    if (query.isEmpty()) {
                        presenter.disposables.dispose()
                        presenter.store.dispatch(StickerPackSearchAction.ResetAction())
                    } else if (keyword != query.toString() &&
                            loadState != StickerPackSearchState.SearchLoadingState.Load &&
                            loadState != StickerPackSearchState.SearchLoadingState.None) {
                        // A new query arriving in any state other than Load or None, such as
                        // Loaded, is first switched to Load, because the filter below passes only
                        // None or Load. Example: results for "cats" are Loaded and the user types
                        // "dogs"; Load is dispatched, and once onChanged records it, "dogs" passes
                        // the one-second debounce and the three-character minimum and is searched.
                        presenter.store.dispatch(StickerPackSearchAction.LoadingStateAction(StickerPackSearchState.SearchLoadingState.Load))
                    }
                }
                .debounce(debounceSeconds, TimeUnit.SECONDS, debounceScheduler)
                .filter { !consumeJustResumed() }
                .filter { query -> query.length >= minKeywordLength && (loadState == StickerPackSearchState.SearchLoadingState.None || loadState == StickerPackSearchState.SearchLoadingState.Load)}
                .subscribe(Consumer<CharSequence> { presenter.search(it.toString()) }, ErrorConsumer)
        disposables.add(subscribe)
    }

    /**
     * The list shows only when there are packs and the state is Loaded, LoadMore or ErrorLoadMore,
     * so earlier pages stay visible while the next one loads or fails; otherwise its views are
     * removed and it is hidden.
     */
    private fun StickerPackSearchActivity.updateStickerList(state: StickerPackSearchState) = if (!state.stickerPacks.isEmpty() &&
    (state.searchLoadingState == StickerPackSearchState.SearchLoadingState.Loaded || state.searchLoadingState == StickerPackSearchState.SearchLoadingState.LoadMore || state.searchLoadingState == StickerPackSearchState.SearchLoadingState.ErrorLoadMore)) {
        stickerRecyclerView.visibility = View.VISIBLE
        adapter.packs = state.stickerPacks
        adapter.notifyDataSetChanged()
    } else {
        stickerRecyclerView.removeAllViews()
        stickerRecyclerView.visibility = View.GONE
    }

    private fun StickerPackSearchActivity.updateNoDataView(state: StickerPackSearchState) {
        // Shown only when a finished load returned no packs.
        noDataView.visibility = if (state.stickerPacks.isEmpty() && state.searchLoadingState == StickerPackSearchState.SearchLoadingState.Loaded) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun StickerPackSearchActivity.updateErrorView(state: StickerPackSearchState) {
        // Only a first-page Error shows the full error view; ErrorLoadMore leaves it hidden.
        errorView.visibility = if (state.searchLoadingState == StickerPackSearchState.SearchLoadingState.Error && state.searchLoadingState != StickerPackSearchState.SearchLoadingState.ErrorLoadMore) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun StickerPackSearchActivity.updateLoadingIndicators(state: StickerPackSearchState) {
        // Load uses the main indicator, LoadMore the one shown for further pages.
        loadingIndicator.visibility = if (state.searchLoadingState == StickerPackSearchState.SearchLoadingState.Load) {
            View.VISIBLE
        } else {
            View.GONE
        }
        loadMoreLoadingIndicator.visibility = if (state.searchLoadingState == StickerPackSearchState.SearchLoadingState.LoadMore) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    // Clears the resume flag; true only if it was set and results are already shown
    private fun consumeJustResumed() = (justResumed && adapter.itemCount != 0).also {
        // Cleared on every call, so only the first query after a resume can be dropped.
        justResumed = false
    }

    companion object {
        /**
         * Minimum query length and debounce delay in seconds used by bindSearchView.
         */
        private var minKeywordLength = 3
        private var debounceSeconds = 1L
    }

    /**
     * Adapter whose getItem doubles as the end-of-list trigger for paging.
     */
    inner class SearchAdapter(context: Context, recyclerView: RecyclerView, listener: StickerPackViewHolder.OnStickerClickListener) : StickerPackAdapter(context, recyclerView, listener, R.layout.view_sticker_store_item) {
        override fun getItem(position: Int): WebStickerPack {
            // Binding the last row starts the next page once; canLoadMore is set again only by an
            // onChanged state that is neither Load nor LoadMore and still has more data.
            if (canLoadMore && position == itemCount - 1) {
                canLoadMore = false
                presenter.let {
                    val keyword = this@StickerPackSearchActivity.keyword
                    it.store.dispatch(StickerPackSearchAction.LoadAction(StickerPackSearchState.SearchLoadingState.LoadMore, keyword))
                    // The start index is one past the packs held so far: with 40 packs loaded, the
                    // next page is asked for from 41.
                    it.loadPage(keyword, (it.store.state?.stickerPacks?.size ?: 0) + 1)
                }
            }
            return super.getItem(position) as WebStickerPack
        }
    }
}
