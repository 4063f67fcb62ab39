/*
 * Shows one sticker pack's detail screen: a header with avatar, title, publisher texts and
 * background, a four-column grid of stickers, and a purchase button. The injected presenter pushes
 * StickerDetailsState values through onChanged; only Loaded states reach renderState, which
 * records lastState and, by updateType, fills the views, updates the button, starts a purchase or
 * offers a post-to-feed dialog. Tapping a grid cell reports its bounds back through
 * StickerBoundsListener.onBounds, which overlays an animated preview at the same spot and hides it
 * after five seconds. Button taps go to onPurchaseClicked, which reads lastState, so a Loaded
 * render must happen before the first tap; billing results return to the presenter through
 * mPurchaseFinishedListener.
 */
package com.norvanor.stickers.detail

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.diagnostics.EventTracker
import com.norvanor.async.Condition
import com.norvanor.async.ConditionalMonitor
import com.norvanor.bali.ui.main.base.BaliWatchedActivity
import com.norvanor.chat.ApiClient
import com.norvanor.chat.BbmdsModel
import com.norvanor.gallery.ui.decoration.GridItemDecoration
import com.norvanor.log.Logger
import com.norvanor.messages.store.SafeValidator
import com.norvanor.stickers.detail.StickerDetailsState.LoadingState
import com.norvanor.stickers.detail.StickerDetailsState.PurchaseType
import com.norvanor.stickers.detail.StickerDetailsState.PurchaseState
import com.norvanor.stickers.detail.StickerDetailsState.UpdateType
import com.norvanor.store.PaymentController
import com.norvanor.store.StoreUtils
import com.norvanor.store.billing.BillingHandler
import com.norvanor.store.billing.model.BillingError
import com.norvanor.store.dataobjects.WebSticker
import com.norvanor.ui.activities.AppDetailsActivity
import com.norvanor.ui.ToolbarStyler
import com.norvanor.ui.dialogs.PaymentDialog
import com.norvanor.ui.flux.Listener
import com.norvanor.ui.fragments.StickerDetailFragment
import com.norvanor.util.NetworkUtils

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class StickerDetailsActivityNew : BaliWatchedActivity(), StickerBoundsListener, Listener<StickerDetailsState> {
    @Inject
    lateinit var presenter: StickerDetailsPresenter
    @Inject
    lateinit var config: SafeValidator
    private lateinit var paymentController: PaymentController

    private val columnCount = 4
    /**
     * Spacing is the usable screen width split across twice the column count, with integer
     * division. For example, a 1080 px wide display with a 16 px grid padding gives (1080 - 32) /
     * 8 = 131 px. It is lazy, so the display width is read once, when onCreate first adds the
     * decoration.
     */
    private val itemDecoration: GridItemDecoration by lazy {
        GridItemDecoration(
                ((windowManager.defaultDisplay.let { val metrics = DisplayMetrics(); it.getMetrics(metrics); metrics }.widthPixels - 2 * resources.getDimensionPixelSize(R.dimen.sticker_pack_detail_grid_padding)) * 1f).toInt() / (columnCount * 2)
        ).apply { spanCount = columnCount }
    }

    private lateinit var avatar: ImageView
    private lateinit var title: TextView
    private lateinit var publisherName: TextView
    private lateinit var stickerDescription: TextView
    private lateinit var publisherDescription: TextView
    private lateinit var stickersGrid: RecyclerView
    private lateinit var background: ImageView
    private lateinit var purchaseBtn: TextView
    private lateinit var previewContainer: View
    private lateinit var stickerPreview: ImageView
    private lateinit var stickersAdapter: StickersAdapter
    private lateinit var previewProgress: View
    private lateinit var lastState: StickerDetailsState
    private var purchaseDialog: Dialog? = null
    /**
     * Built on first use and shared by the direct in-app launch in renderState and by
     * updatePurchaseButton. On success it stores the purchase as pending and asks the presenter to
     * refresh with it. Any failure only reports a false result. A success callback must carry a
     * non-null purchase, because !! throws on null.
     */
    private val mPurchaseFinishedListener: BillingHandler.PurchaseCallback by lazy {
        object : BillingHandler.PurchaseCallback {
            override fun onPurchaseFinished(i: Int, success: Boolean, purchase: BillingError?) {
                if (success) {
                    setPendingPurchase(this@StickerDetailsActivityNew, purchase!!)
                    presenter.refreshPurchase(purchase, false)
                } else {
                    presenter.onPurchaseResult(false)
                }
            }
        }
    }
    /**
     * Read once from the launching intent; FullSticker is the fallback when the extra is missing.
     */
    private val viewSource: EventTracker.StickerSource by lazy {
        if (intent.hasExtra("viewSource")) {
            intent.getSerializableExtra("viewSource") as EventTracker.StickerSource
        } else {
            EventTracker.StickerSource.FullSticker
        }
    }
    /**
     * Defaults to -1 when the launching intent has no grid location; the value is copied into the
     * presenter's selectedPosition in onCreate.
     */
    private val storeGridLocation: Int by lazy {
        intent.getIntExtra("storeGridLocation", -1)
    }

    /**
     * Only assigned when the config check in onCreate passes, so reading it on other paths throws
     * UninitializedPropertyAccessException.
     */
    lateinit var newGreatHeader: ToolbarStyler

    /**
     * Holds the current preview-hide timer from onBounds, and is disposed in onDestroy. It is a
     * var so disposableList can swap in a fresh container once this one is disposed.
     */
    private var disposables = CompositeDisposable()
    // Replaces the container once it has been disposed
    private val disposableList get() =
        if (disposables.isDisposed) {
            CompositeDisposable().also { disposables = it }
        } else {
            disposables
        }
    /**
     * Written only through setPendingPurchase from the successful purchase callback.
     */
    private var pendingPurchase: BillingError? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sticker_detail)
        // Injection must come before config is read below and before presenter is touched; either
        // lateinit would otherwise throw.
        activityComponent.inject(this@StickerDetailsActivityNew)

        avatar = findViewById<View>(R.id.sticker_detail_avatar) as ImageView
        title = findViewById<View>(R.id.sticker_detail_title) as TextView
        publisherName = findViewById<View>(R.id.sticker_detail_publisher_name) as TextView
        stickerDescription = findViewById<View>(R.id.sticker_detail_sticker_description) as TextView
        publisherDescription = findViewById<View>(R.id.sticker_detail_publisher_description) as TextView
        stickersAdapter = StickersAdapter(this@StickerDetailsActivityNew)
        stickersGrid = findViewById<View>(R.id.sticker_detail_stickers_grid) as RecyclerView
        stickersGrid.adapter = stickersAdapter
        stickersGrid.layoutManager = GridLayoutManager(this, columnCount)
        stickersGrid.addItemDecoration(itemDecoration)

        val toolbar = findViewById<View>(R.id.main_toolbar) as Toolbar
        setupToolbarWithTitle(toolbar, getString(R.string.sticker_store_collection_heading))
        // The themed toolbar is applied only when the injected validator accepts this key;
        // otherwise the plain toolbar from setupToolbarWithTitle stays.
        if(config.isValid("chat_new_bubble_enabled")){
            newGreatHeader = ToolbarStyler(this, toolbar)
            newGreatHeader.applyToolbarTheme()
        }

        background = findViewById<View>(R.id.sticker_detail_background) as ImageView
        purchaseBtn = findViewById<View>(R.id.sticker_detail_purchase) as TextView
        // Routes through the companion helper, which acts on lastState and the presenter's store.
        purchaseBtn.setOnClickListener { _ ->
            onPurchaseClicked(this)
        }
        previewContainer = findViewById(R.id.sticker_detail_preview_container)!!
        stickerPreview = findViewById<View>(R.id.sticker_detail_preview) as ImageView
        previewProgress = findViewById(R.id.sticker_detail_preview_progress)!!

        paymentController = PaymentController.getInstance(this)

        Alaskaki.getEventTracker()!!.incrementStickerDetailsView()
        // A weak reference keeps the presenter from holding the activity alive; onDestroy clears
        // it.
        presenter.activityRef = WeakReference(this@StickerDetailsActivityNew)

        // The pack detail request starts only when the intent names a pack. It marks
        // PurchaseStarted first, fetches on retrofitScheduler, and hands the result or the error
        // to the two consumers on the main thread.
        val packId = intent.getStringExtra("pack_id")
        if (packId != null) {
            presenter.run {
                store.dispatch(DetailViewState.PurchaseStarted())

                if (disposables.isDisposed) {
                    disposables = CompositeDisposable()
                }
                disposables.dispose()
                fetcher.api.getStickerPackDetail(packId)
                        .subscribeOn(retrofitScheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(DetailsLoadedConsumer(), DetailsErrorConsumer())

            }
        }

        // These run whether or not a pack id was given; referrer is null when the extra is absent.
        presenter.run {
            selectedPosition = storeGridLocation
            sourceType = viewSource
            referrer = intent.getStringExtra("externalStickerId")
        }
    }

    override fun onDestroy() {
        PaymentController.dispose()
        disposables.dispose()
        presenter.activityRef?.clear()
        // isDestroyed exists only from API 17, so older versions always pause Glide requests.
        // Newer ones pause only while the activity is not yet reported destroyed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed) {
            Glide.with(this).pauseRequests()
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.info("onActivityResult", StickerDetailsActivityNew::class.java)

        // Billing flows started by PaymentController get their results first; the superclass sees
        // a result only when the controller returns false for it.
        if (PaymentController.handleActivityResult(requestCode, resultCode, data)) {
            Logger.debug("onActivityResult handled by PaymentController.")
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * States that are not Loaded are dropped, so loading or error states never touch the views.
     * runOnUiThread runs the render at once when already on the main thread, and posts it
     * otherwise.
     */
    override fun onChanged(state: StickerDetailsState) {
        if (state.loadingState == LoadingState.Loaded) {
            runOnUiThread {
                renderState(this, state)
            }
        }
    }

    /**
     * Maps each purchase state to the button's enabled flag, background and label; every branch
     * sets all three, so no earlier look carries over. For example, PAID with price "0.99" gives
     * an enabled blue button whose label has that price formatted in. UNKNOWN looks the same as
     * UNAVAILABLE.
     */
    private fun updateButtonForState(state: StickerDetailsState) {
        when (state.purchaseState) {
            PurchaseState.FREE -> {
                purchaseBtn.isEnabled = true
                purchaseBtn.setBackgroundResource(R.drawable.background_purchasebutton_green)
                purchaseBtn.text = getString(R.string.sticker_pack_detail_purchase_free)
            }
            PurchaseState.PAID_UNPRICED -> {
                purchaseBtn.isEnabled = false
                purchaseBtn.setBackgroundResource(R.drawable.background_purchasebutton_blue)
                purchaseBtn.text = getString(R.string.sticker_pack_detail_purchase_paid_no_price)
            }
            PurchaseState.PAID -> {
                purchaseBtn.isEnabled = true
                purchaseBtn.setBackgroundResource(R.drawable.background_purchasebutton_blue)
                purchaseBtn.text = getString(R.string.sticker_pack_detail_purchase_paid_with_price, state.price)
            }
            PurchaseState.STICKER_CLUB -> {
                purchaseBtn.isEnabled = true
                purchaseBtn.setBackgroundResource(R.drawable.background_purchasebutton_blue)
                purchaseBtn.text = getString(R.string.sticker_pack_detail_purchase_club)
            }
            PurchaseState.UNAVAILABLE -> {
                purchaseBtn.isEnabled = false
                purchaseBtn.setBackgroundResource(R.drawable.background_purchasebutton_gray)
                purchaseBtn.text = getString(R.string.sticker_store_details_screen_purchase_not_available).toUpperCase()
            }
            PurchaseState.INSTALLING -> {
                purchaseBtn.isEnabled = false
                purchaseBtn.setBackgroundResource(R.drawable.background_purchasebutton_gray)
                purchaseBtn.text = getString(R.string.sticker_store_details_screen_purchase_installing)
            }
            PurchaseState.INSTALLED -> {
                purchaseBtn.isEnabled = false
                purchaseBtn.setBackgroundResource(R.drawable.background_purchasebutton_gray)
                purchaseBtn.text = getString(R.string.sticker_store_details_screen_purchase_installed).toUpperCase()
            }
            PurchaseState.INSTALL -> {
                purchaseBtn.isEnabled = true
                purchaseBtn.setBackgroundResource(R.drawable.background_purchasebutton_blue)
                purchaseBtn.text = getString(R.string.sticker_store_details_screen_purchase_install).toUpperCase()
            }
            PurchaseState.UNKNOWN -> {
                purchaseBtn.isEnabled = false
                purchaseBtn.setBackgroundResource(R.drawable.background_purchasebutton_gray)
                purchaseBtn.text = getString(R.string.sticker_store_details_screen_purchase_not_available).toUpperCase()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        purchaseDialog?.isShowing
        // Dismisses the post-to-feed dialog so it does not stay attached to a paused window;
        // nothing happens when no dialog was ever shown.
        purchaseDialog?.dismiss()
    }

    override fun onBounds(left: Float, top: Float, right: Float, bottom: Float, url: String) {
        // The first access disposes any running hide timer from an earlier tap. The access on the
        // add below then sees the disposed container and swaps in a new one, so every tap restarts
        // the five-second countdown and the newest timer always lands in a live container. The
        // error handler is empty, so a timer error is dropped.
        disposableList.dispose()
        val timerDisposable = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ previewContainer.visibility = View.GONE }, { })
        disposableList.add(timerDisposable)

        if (previewContainer.visibility != View.VISIBLE) {
            previewContainer.visibility = View.VISIBLE
        }

        // Puts the progress view's top-left corner at the cell's centre; a cell from 100 to 300 on
        // x gives x = 200.
        previewProgress.x = left + (right - left) / 2
        previewProgress.y = top + (bottom - top) / 2
        previewProgress.visibility = View.VISIBLE

        // The preview takes the cell's position and size, truncated to whole pixels; for example,
        // left 100.5 and right 300 give a width of 199.
        stickerPreview.x = left
        stickerPreview.y = top
        val layoutParams = stickerPreview.layoutParams
        layoutParams.width = (right - left).toInt()
        layoutParams.height = (bottom - top).toInt()
        stickerPreview.layoutParams = layoutParams
        // Animated, so a GIF keeps playing. The callback hides the spinner only when the image is
        // ready; if loadPreview skips the load, the spinner stays until the timer hides the whole
        // container.
        loadPreview(stickerPreview, url, true) {
            previewProgress.visibility = View.GONE
        }
    }

    /**
     * The bounds passed on are the cell's x and y relative to its parent, plus its width and
     * height. sticker must be set by onBindViewHolder before a click, or the lateinit read throws.
     */
    inner class StickerViewHolder(private val listener: StickerBoundsListener, rootView: View) : RecyclerView.ViewHolder(rootView) {
        lateinit var sticker: WebSticker
        val iconView = rootView.findViewById<View>(R.id.sticker_icon) as ImageView

        init {
            itemView.setOnClickListener { view ->
                val left = view.x
                val top = view.y
                val right = (view.x) + (view.width)
                val bottom = (view.y) + (view.height)
                adapterPosition
                listener.onBounds(left, top, right, bottom, sticker.thumbnailUrl)
            }
        }
    }

    /**
     * Its list is replaced as a whole by renderState on UpdateStickerDetails, followed by
     * notifyDataSetChanged; there are no item-level updates.
     */
    inner class StickersAdapter(private val listener: StickerBoundsListener) : RecyclerView.Adapter<StickerViewHolder>() {
        var stickers = emptyList<WebSticker>()

        override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
            val activity = this@StickerDetailsActivityNew
            stickers[position].let {
                holder.sticker = it
                // Icons go through loadImage, so animated icons are stopped once ready.
                loadImage(activity, holder.iconView, it.iconUrl)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_sticker, parent, false)
            return StickerViewHolder(listener, rootView)
        }

        override fun getItemCount(): Int {
            return stickers.size
        }
    }

    companion object {
        /**
         * Records the state as lastState before branching, so onPurchaseClicked always sees the
         * latest rendered state, whatever its update type. Each update type touches only its own
         * part of the screen.
         */
        fun renderState(activity: StickerDetailsActivityNew, state: StickerDetailsState) {
            activity.apply {
                lastState = state
                when (state.updateType) {
                    UpdateType.UpdateStickerDetails -> {
                        state.let {
                            loadImage(activity, avatar, it.avatar)
                            title.text = it.title
                            publisherName.text = resources.getString(R.string.sticker_store_sticker_preview_artist, it.publisherName)
                            stickerDescription.text = it.stickerDescription
                            publisherDescription.text = it.publisherDescription
                            updateButtonForState(it)
                            // An empty background URL falls back to the bundled default image
                            // instead of a Glide load.
                            if (it.background.isEmpty()) {
                                background.setImageResource(R.drawable.store_default_bg_image)
                            } else {
                                loadImage(activity, background, it.background)
                            }
                        }
                        // The sticker grid is replaced and fully redrawn only on UpdateStickerDetails updates.
                        // UpdatePurchaseButtonState updates touch only the purchase button.
                        stickersAdapter.stickers = state.stickers
                        stickersAdapter.notifyDataSetChanged()
                    }
                    UpdateType.UpdatePurchaseButtonState -> {
                        state.let {
                            updateButtonForState(it)
                        }
                    }
                    UpdateType.LaunchPurchase -> {

                        // When carrier billing is available for this content id, the user picks a
                        // method in PaymentDialog: option 0 does nothing, 1 starts the in-app
                        // purchase and 2 the carrier purchase. Other values are ignored.
                        if (PaymentController.isCarrierBillingAvailable(state.cbContentId)) {
                            val paymentDialog = PaymentDialog.newInstance()
                            paymentDialog.loadOptions()
                            paymentDialog.optionListener = object : PaymentDialog.OptionSelectedListener {
                                override fun onOptionSelected(option: Int) {
                                    when (option) {
                                        0 -> return
                                        1 -> updatePurchaseButton(activity, true, state)
                                        2 -> updatePurchaseButton(activity, false, state)
                                    }
                                }
                            }
                            paymentDialog.dismissListener = object : PaymentDialog.DismissListener {
                                override fun onDismissed() {
                                    Logger.logGesture("Payment dialog back button click", StickerDetailFragment::class.java)
                                    // Leaving the dialog re-enables the button, so the
                                    // user can tap it again.
                                    purchaseBtn.isEnabled = true
                                }
                            }
                            paymentDialog.show(this)
                        } else {
                            // The button stays disabled while a launched purchase is running and
                            // is re-enabled when the launch returns false, so the user can retry.
                            if (!PaymentController.launchPurchase(this, mPurchaseFinishedListener, state.sku, state.price, "inapp")) {
                                purchaseBtn.isEnabled = true
                            } else {
                                purchaseBtn.isEnabled = false
                            }
                        }
                    }
                    UpdateType.ShowPostToFeedOption -> {
                        // Offers to announce the new pack. Skip only closes the dialog, while OK
                        // sends a personal message broadcast with the pack id formatted into the
                        // text.
                        val builder = AlertDialog.Builder(this, R.style.BBMAppTheme_dialog)
                        builder.setTitle(R.string.sticker_store_sticker_purchase_notification_dialog_heading)
                                .setMessage(R.string.sticker_store_sticker_purchase_notification_dialog_line)
                                .setNegativeButton(R.string.button_skip, DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.dismiss()
                                })
                                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.dismiss()
                                    val htmlFormattedPlainText = getString(R.string.sticker_store_sticker_purchase_notification_message, state.stickerPackId)
                                    Alaskaki.getDataModel().sendRequest(ApiClient.Requests.personalMessageBroadcast(htmlFormattedPlainText))
                                })
                                .create()
                        // Kept in purchaseDialog so onPause can dismiss it.
                        purchaseDialog = builder.create()
                        purchaseDialog?.show()
                    }
                }
            }
        }

        /**
         * Writes the private field through a property reference, letting the purchase callback set
         * it from outside the instance.
         */
        fun setPendingPurchase(activity: StickerDetailsActivityNew, pendingPurchase: BillingError?) = activity.run { this::pendingPurchase.set(pendingPurchase) }

        private fun onPurchaseClicked(activity: StickerDetailsActivityNew) {
            activity.apply {
                // Sticker club packs need a subscription rather than a purchase. The subscription
                // id is the first entry of subscriptionList, or "sticker_club" when that list is
                // empty, so the emptiness check below fails only for an empty first entry.
                if (lastState.purchaseState == PurchaseState.STICKER_CLUB) {
                    val value = lastState.subscriptionList.let {
                        if (it.isEmpty()) {
                            "sticker_club"
                        } else {
                            it[0]
                        }
                    }
                    if (value.isNotEmpty()) {
                        // test returns false until the user is subscribed and contacts are no
                        // longer pending, and returns true once it has acted. If the store item
                        // for the id is already purchased, a synthesized purchase of type
                        // "subscribed" refreshes the presenter with the flag set to true.
                        // Otherwise the subscription details screen opens.
                        ConditionalMonitor.startWatching(object : Condition {
                            override fun test(): Boolean {
                                // Read from the launching intent on every test and defaulting to
                                // false; it is passed on unchanged as appUpdateAfterPurchase.
                                val updateAfterPurchase = intent.getBooleanExtra("updateAfterPurchase", false)
                                if (Alaskaki.getDataModel().isSubscribed && !Alaskaki.getDataModel().getContacts().isPending()) {
                                    val bbmApp = StoreUtils.findStoreItem(value)
                                    if (bbmApp != null && bbmApp.purchased) {
                                        val purchase = BillingError(lastState.sku)
                                        purchase.productType = "subscribed"
                                        presenter.refreshPurchase(purchase, true)
                                    } else {
                                        openAppDetails(activity, value, updateAfterPurchase)
                                    }
                                    return true
                                }
                                return false
                            }
                        })
                    }
                } else {
                    // Offline taps only show the network settings dialog; the store's state is
                    // left untouched.
                    if (NetworkUtils.isNetworkConnected(activity)) {
                        presenter.store.dispatch(DetailViewState.LoadingStateUpdate(LoadingState.Load))
                        // FREE packs are claimed directly with their sku. PAID packs go through
                        // Cleared, which launches the purchase. Any other price type only sets the loading state.
                        if (presenter.store.state.purchaseType == PurchaseType.FREE) {
                            presenter.refreshPurchase(BillingError(presenter.store.state.sku), false)
                        } else if (presenter.store.state.purchaseType == PurchaseType.PAID) {
                            presenter.store.dispatch(DetailViewState.Cleared())
                        }
                    } else {
                        NetworkUtils.showNetworkSettingsDialog(activity)
                    }
                }
            }
        }

        /**
         * Opens the subscription details screen for the given id, passing the update flag through.
         */
        private fun openAppDetails(activity: StickerDetailsActivityNew, appId: String, updateAfterPurchase: Boolean) {
            val openAppDetails = Intent(activity, AppDetailsActivity::class.java).apply {
                this.putExtra("type", AppDetailsActivity.ItemKind.SUBSCRIPTION)
                this.putExtra("app_id", appId)
                this.putExtra("appUpdateAfterPurchase", updateAfterPurchase)
            }
            activity.startActivity(openAppDetails)
        }

        /**
         * The button ends up enabled exactly when the launch returned false. For example, a
         * successful carrier launch returns true, which leaves the button disabled until a later
         * state update. option true uses in-app billing and false uses carrier billing.
         */
        private fun updatePurchaseButton(activity: StickerDetailsActivityNew, option: Boolean, state: StickerDetailsState) = activity.run {
            purchaseBtn.isEnabled = if (option) {
                !PaymentController.launchPurchase(this, mPurchaseFinishedListener, state.sku, state.price, "inapp")
            } else {
                !PaymentController.launchCarrierPurchase(this, mPurchaseFinishedListener, state.stickerPackId, state.cbContentId, state.price, state.sku)
            }
        }

        /**
         * Static load for avatar, background and grid icons, with nothing to do when it finishes.
         */
        private fun loadImage(activity: StickerDetailsActivityNew, view: ImageView, url: String) = activity.loadPreview(view, url, false) { }

    }

    /**
     * Every image load goes through here. When isAnimated is false, the target stops an animated
     * drawable as soon as it is shown. function runs after that, only when a resource is ready, so
     * a failed or skipped load never calls it.
     */
    private fun loadPreview(view: ImageView, url: String, isAnimated: Boolean, function: () -> Unit) {
        val target = object : GlideDrawableImageViewTarget(view, 1) {
            override fun onResourceReady(resource: GlideDrawable, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                super.onResourceReady(resource, glideAnimation)
                if (!isAnimated) {
                    resource.stop()
                }
                function()
            }
        }
        // No request is made while the activity is finishing, paused or stopped.
        // DiskCacheStrategy.SOURCE caches the downloaded source data rather than resized results.
        if (!isFinishing && !paused && !stopped) {
            Glide.with(view.context)
                    .load(url)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(target)
        }
    }
}
