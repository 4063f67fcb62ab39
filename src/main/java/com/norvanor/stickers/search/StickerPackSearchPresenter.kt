/*
 * Runs sticker pack searches by dispatching actions into the store and forwarding every state the
 * store reports to a weakly held activity. A search dispatches LoadAction, then loadPage fetches
 * on the given scheduler. Each new request disposes the previous one first, so only the latest
 * result reaches the store. That result has its packs tagged with the keyword and is dispatched as
 * LoadedAction or ErrorAction. The onSuccess or onError callback then runs.
 */
package com.norvanor.stickers.search

import com.norvanor.store.dataobjects.WebStickerPack
import com.norvanor.ui.flux.Listener
import com.norvanor.ui.flux.Store
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import java.lang.ref.WeakReference

class StickerPackSearchPresenter(
        private val fetcher: StickerPackSearchFetcher,
        val store: Store<StickerPackSearchState, StickerPackSearchAction>,
        private val retrofitScheduler: Scheduler)
    : Listener<StickerPackSearchState> {


    var activity: WeakReference<StickerPackSearchActivity>? = null

    var disposables = CompositeDisposable()

    /**
     * Replaces the container once it is disposed, because a disposed CompositeDisposable disposes
     * anything added to it immediately.
     */
    private val disposableOrNew: CompositeDisposable
        get() {
            if (disposables.isDisposed) {
                disposables = CompositeDisposable()
            }
            return disposables
        }

    init {
        this.store.subscribe(this)
    }

    fun setActivity(activity: StickerPackSearchActivity?) {
        this.activity = if (activity == null) null else WeakReference<StickerPackSearchActivity>(activity)
    }

    fun search(keyword: String) {
        store.dispatch(StickerPackSearchAction.LoadAction(StickerPackSearchState.SearchLoadingState.Load, keyword))
        loadPage(keyword, 1)
    }

    fun loadPage(keyword: String, page: Int) {
        disposableOrNew.dispose()
        val disposable = fetcher.search(keyword, page)
                .subscribeOn(retrofitScheduler)
                .map(PackKeywordMapper(keyword))
                .subscribe({ stickerPacks ->
                    store.dispatch(StickerPackSearchAction.LoadedAction(keyword, stickerPacks))
                    onSuccess()
                }, {
                    store.dispatch(StickerPackSearchAction.ErrorAction())
                    onError()
                })


        // The container was just disposed, so this getter supplies a fresh one; without it the new
        // request would be cancelled at once.
        disposableOrNew.add(disposable)
    }


    var onSuccess: () -> Unit = { }

    var onError: () -> Unit = { }

    override fun onChanged(state: StickerPackSearchState) {
        activity?.get()?.onStateChanged(state)
    }

    private class PackKeywordMapper(private val keyword : String) : Function<StickerPackSearchFetcher.SearchResponse, List<WebStickerPack>> {
        override fun apply(t: StickerPackSearchFetcher.SearchResponse): List<WebStickerPack> {
            return t.stickerPacks.map {
                // Overwrites each fetched pack's subtitle with the keyword, mutating the objects
                // in place.
                it.subtitle = keyword
                it
            }
        }

    }
}
