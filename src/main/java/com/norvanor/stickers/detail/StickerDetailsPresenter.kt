/*
 * Drives the sticker pack detail screen. It subscribes to the store, forwards each state change to
 * a weakly held activity, and turns fetch results and billing callbacks into DetailViewState
 * actions dispatched to that store. DetailsLoadedConsumer and DetailsErrorConsumer handle the
 * success and error of a details fetch. On success they watch the share-status list for the pack,
 * query billing inventory and then call onDetailsLoaded. Purchase outcomes come in through
 * refreshPurchase or onPurchaseResult, which update loading and purchase state and log through
 * logPurchase using the pack id, price and purchase type read from the current store state.
 */
package com.norvanor.stickers.detail

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.Scheduler

import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.async.Condition
import com.norvanor.async.ConditionalMonitor
import com.norvanor.diagnostics.EventTracker
import com.norvanor.log.Logger
import com.norvanor.stickers.download.StickerDownloadTask
import com.norvanor.store.PaymentController
import com.norvanor.store.billing.model.BillingError
import com.norvanor.store.billing.model.BillingResult
import com.norvanor.store.billing.model.InAppBillingHelper
import com.norvanor.store.billing.model.Inventory
import com.norvanor.store.dataobjects.WebStickerPackDetails
import com.norvanor.text.isValid
import com.norvanor.ui.flux.Listener
import com.norvanor.ui.flux.Store
import com.norvanor.util.TriState
import com.norvanor.util.UiUtils

import java.lang.ref.WeakReference

class StickerDetailsPresenter(val fetcher: StickerDetailsFetcher,
                              val store: Store<StickerDetailsState, DetailViewState>,
                              val retrofitScheduler: Scheduler): Listener<StickerDetailsState> {

    var disposables = CompositeDisposable()

    /**
     * Weak, so holding the presenter does not keep the activity alive; if it is null or cleared,
     * onChanged drops the state.
     */
    var activityRef: WeakReference<StickerDetailsActivityNew>? = null

    var referrer: String? = null

    /**
     * Both default to no-ops, so callers need not set them; they run after the details or the
     * failure have been dispatched.
     */
    var onDetailsLoaded: () -> Unit = {}
    var onDetailsError: () -> Unit = {}

    /**
     * These, together with referrer, are passed unchanged into every purchase event;
     * selectedPosition is logged as -1 if it is never set.
     */
    var sourceType = EventTracker.StickerSource.ViewAll
    var selectedPosition = -1

    /**
     * Subscribing here lets the store call onChanged before activityRef is assigned; such early
     * changes reach no activity.
     */
    init {
        store.subscribe(this)
    }

    override fun onChanged(state: StickerDetailsState) {
        val bindable = activityRef?.get()
        bindable?.onChanged(state)
    }

    /**
     * Does nothing for a null purchase. Otherwise, after validation completes, a valid purchase
     * marks loading as Loaded, logs success, prompts posting to the feed and starts the download.
     * An invalid one is handled as a cancelled result and shows a toast.
     */
    fun refreshPurchase(purchase: BillingError?, postToFeed: Boolean) {
        if (purchase != null) {
            PaymentController.validatePurchases(listOf(purchase), postToFeed, object : PaymentController.ValidationCallback {
                override fun onComplete() {
                    if (purchase.isValid()) {
                        store.dispatch(DetailViewState.LoadingStateUpdate(StickerDetailsState.LoadingState.Loaded))
                        logPurchase(EventTracker.PurchaseResult.True)
                        store.dispatch(DetailViewState.PostToFeedPrompt())
                        // The pack id is read from store state at this moment, and the call throws
                        // if Alaskaki.getInstance returns null.
                        ConditionalMonitor.startWatching(StickerDownloadTask.create(Alaskaki.getInstance()!!.appComponent, store.state.stickerPackId))
                    } else {
                        onPurchaseResult(true)
                        UiUtils.showTwoPartToast(R.string.sticker_store_details_screen_purchase_invalid, R.string.store_title)
                    }
                }
            })
        }
    }

    /**
     * Every call sets loading to Error. With cancelled=true it logs False and, for a PAID pack,
     * sets the purchase state back to INSTALL. With cancelled=false it logs Failed and leaves the
     * purchase state as it is.
     */
    fun onPurchaseResult(cancelled: Boolean) {
        store.dispatch(DetailViewState.LoadingStateUpdate(StickerDetailsState.LoadingState.Error))
        logPurchase(if (cancelled) EventTracker.PurchaseResult.False else EventTracker.PurchaseResult.Failed)
        if (cancelled && store.state.purchaseType == StickerDetailsState.PurchaseType.PAID) {
            store.dispatch(DetailViewState.PurchaseStateUpdate(StickerDetailsState.PurchaseState.INSTALL))
        }
    }

    /**
     * FREE packs are logged with the price "Free", others with the store's current price string;
     * this throws if getEventTracker returns null.
     */
    fun logPurchase(result: EventTracker.PurchaseResult) {
        Alaskaki.getEventTracker()!!.trackStickerPurchase(store.state.stickerPackId,
                if (store.state.purchaseType == StickerDetailsState.PurchaseType.FREE) "Free" else store.state.price,
                sourceType,
                result,
                selectedPosition,
                referrer)
    }

    /**
     * The details are dispatched first, so the store holds the pack before any ownership or price
     * update that follows.
     */
    inner class DetailsLoadedConsumer: Consumer<WebStickerPackDetails> {
        override fun accept(detailsTmp: WebStickerPackDetails) {
            store.dispatch(DetailViewState.DetailsLoaded(detailsTmp))
            val s = detailsTmp.itemId
            // The test returns false while the list is pending. Once the list is loaded it
            // dispatches Owned if any entry's id equals itemId and NotOwned otherwise, then
            // returns true.
            ConditionalMonitor.startWatching(object: Condition {
                override fun test(): Boolean {
                    var owned = false
                    val list = Alaskaki.getDataModel().getShareStatuses()
                    // Keep watching until the installed pack list has been loaded
                    if (!list.isPending()) {
                        for (orig in list.get()) {
                            if (orig.id == s) {
                                owned = true
                                break
                            }
                        }
                        store.dispatch(DetailViewState.OwnedStateUpdate(if (owned) StickerDetailsState.OwnedState.Owned else StickerDetailsState.OwnedState.NotOwned))
                        return true
                    } else {
                        return false
                    }
                }
            })
            // A null sku becomes empty, which skips the inventory query below.
            val sku = detailsTmp.sku ?: ""
            // Billing is consulted only when licenseType fails this isValid check; otherwise no
            // purchase or price update is dispatched here.
            if (!detailsTmp.licenseType.isValid("12nd4N6")) {
                if (PaymentController.getAvailability() === TriState.NO) {
                    Logger.info("IabHelper does not exist")
                    store.dispatch(DetailViewState.PurchaseStateUpdate(StickerDetailsState.PurchaseState.UNAVAILABLE))
                } else if (sku.isNotEmpty()) {
                    PaymentController.queryInventory(sku, object: InAppBillingHelper.PurchaseListener {
                        // Order matters. A purchase with purchaseState 0, while the store is
                        // PAID_UNPRICED, switches to INSTALL and returns before any price lookup.
                        // Otherwise known SKU details dispatch the price, while a missing SKU, a
                        // failed query or null data mark the purchase UNAVAILABLE.
                        override fun onQueryInventoryFinished(result: BillingResult, data: Inventory?, unused: Inventory?) {
                            if (result.isSuccess() && data != null) {
                                if (data.hasPurchase(sku)) {
                                    val obj = data.getPurchase(sku)
                                    if (obj != null && obj.purchaseState == 0 && store.state.purchaseState == StickerDetailsState.PurchaseState.PAID_UNPRICED) {
                                        store.dispatch(DetailViewState.PurchaseStateUpdate(StickerDetailsState.PurchaseState.INSTALL))
                                        return
                                    }
                                }
                                if (data.hasDetails(sku)) {
                                    store.dispatch(DetailViewState.PriceUpdate(data.getSkuDetails(sku).price))
                                } else {
                                    Logger.warn("StickerDetails SKU not found in store")
                                    store.dispatch(DetailViewState.PurchaseStateUpdate(StickerDetailsState.PurchaseState.UNAVAILABLE))
                                }
                            } else {
                                Logger.info("StickerDetails Error when querying inventory. " + result)
                                store.dispatch(DetailViewState.PurchaseStateUpdate(StickerDetailsState.PurchaseState.UNAVAILABLE))
                            }
                        }
                    })
                }
            }
            // Runs without waiting for the ownership watch or the inventory callback, so their
            // updates may arrive later.
            onDetailsLoaded()
        }
    }

    /**
     * A failed fetch dispatches LoadFailed, logs the throwable with an empty argument array, then
     * calls onDetailsError.
     */
    inner class DetailsErrorConsumer: Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            store.dispatch(DetailViewState.LoadFailed())
            Logger.error(throwable, "Sticker Pack Detail", *arrayOfNulls(0))
            onDetailsError()
        }
    }
}
