/*
 * Wires media behaviour into a chat activity through three helpers: a presenter that reacts to
 * message taps, a holder of image fetchers for a message list adapter, and a binder that paints
 * the chat background. MediaPresenter holds the activity, model and tracker only through weak
 * references and reaches them through UiUtils.invokeIfPresent. attach registers it with the
 * activity, and onActivityDestroyed removes its permission result handler. SponsorAdHolder builds
 * its fetchers in load, hands them to an adapter in bindAdapter and drops them on destroy.
 * BackgroundBinder needs bind before applyBackground, because its view is lateinit.
 */
package com.norvanor.ui.activities.helpers

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.support.v4.view.ViewCompat
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.ViewTarget
import com.bumptech.glide.signature.StringSignature
import com.norvanor.Alaskaki
import com.norvanor.ConversationUri
import com.norvanor.R
import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.bali.ui.main.base.BaliWatchedActivity
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.Message
import com.norvanor.d.text.ConversationText
import com.norvanor.chat2.ChatType
import com.norvanor.media.AssetSharingEvents
import com.norvanor.messages.store.SafeValidator
import com.norvanor.models.BackgroundSetting
import com.norvanor.ui.activities.AssetMediaViewerActivity
import com.norvanor.ui.adapters.ChatBackgroundAdapter.BackgroundSettings
import com.norvanor.ui.adapters.MessageListAdapter
import com.norvanor.ui.base.ActivityLifecycleAdapter
import com.norvanor.ui.base.PermissionResultListener
import com.norvanor.ui.messages.ChannelPostHolder
import com.norvanor.ui.messages.MessageCallbacks
import com.norvanor.util.PermissionUtils
import com.norvanor.util.UiUtils
import com.norvanor.util.UrlFetcher
import com.norvanor.util.image.ImageCache
import com.norvanor.util.image.ImageFetcher
import com.norvanor.util.image.ImageUtil
import com.norvanor.util.image.ImageWorker
import io.reactivex.functions.Consumer
import java.lang.ref.WeakReference

class MediaHelpers {
    /**
     * Handles one-to-one and multi-person chat message callbacks: opening the media viewer,
     * downloading a file, or retrying an upload through the model.
     */
    class MediaPresenter(
        activity: BaliWatchedActivity,
        model: BbmdsModel,
        tracker: EventTracker?
    ) : ActivityLifecycleAdapter(), MessageCallbacks {
        /**
         * The activity and model are held weakly so the presenter does not keep them alive, and
         * both references are cleared in onActivityDestroyed.
         */
        private val activityRef: WeakReference<BaliWatchedActivity>?
        private val conversationRef: WeakReference<BbmdsModel>?
        private val permissionCallback: PermissionResultListener
        private val trackerRef: WeakReference<EventTracker?>?

        init {
            this.activityRef = UiUtils.toWeakReference(activity)
            this.conversationRef = UiUtils.toWeakReference(model)
            this.trackerRef = UiUtils.toWeakReference(tracker)
            // Handles the result of the storage permission prompt. If PermissionUtils.allGranted
            // is false, the activity shows the denied rationale. A grant does nothing here, so the
            // action that asked for permission is not repeated.
            this.permissionCallback = PermissionResultListener { requestCode, permissions, grantResults ->
                UiUtils.invokeIfPresent(this.activityRef, Consumer<BaliWatchedActivity> { activity ->
                    if (!PermissionUtils.allGranted(grantResults)) {
                        PermissionUtils.showPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE", R.string.rationale_write_external_storage_denied)
                    }
                })
            }
        }

        /**
         * Registers the presenter as a fragment listener and the permission callback with the
         * activity. Both happen only if the activity is still referenced when this is called.
         */
        fun attach() {
            UiUtils.invokeIfPresent(this.activityRef, Consumer<BaliWatchedActivity> { activity ->
                activity.registerFragmentListener(this)
                // 43 is the request code of the storage permission prompt
                activity.registerResultHandler(43, this.permissionCallback)
            })
        }

        public override fun onActivityDestroyed(activity: Activity?) {
            super.onActivityDestroyed(activity)
            // The result handler is removed before the references are cleared, because
            // invokeIfPresent needs the activity to still be referenced to unregister from it.
            UiUtils.invokeIfPresent(this.activityRef, Consumer<BaliWatchedActivity> { activity -> activity.unregisterResultHandler(43) })
            this.activityRef!!.clear()
            this.conversationRef!!.clear()
        }

        /**
         * The viewer starts whenever the activity is present, even if the model is gone. Only the
         * tracking step needs the model, to tell a conference from a one-to-one chat.
         */
        public override fun onMessageClicked(message: Message) {
            UiUtils.invokeIfPresent(this.activityRef, Consumer<BaliWatchedActivity> { activity ->
                UiUtils.invokeIfPresent(this.conversationRef, Consumer<BbmdsModel> { model ->
                    val isGroup = model.getConversation(ConversationText.conversationUri(message.conversationId)).isConference
                    // Only incoming images are tracked. isGroup picks MULTI_PERSON_CHAT for
                    // conference conversations and ONE_TO_ONE otherwise.
                    if (message.incoming) {
                        UiUtils.invokeIfPresent(this.trackerRef, Consumer<EventTracker?> { tracker -> tracker!!.initialize(AssetSharingEvents.assetSharingEvent(if (isGroup) ChatType.MULTI_PERSON_CHAT else ChatType.ONE_TO_ONE, "IMAGE", "open")) })
                    }
                })
                activity.startActivity(Intent(activity, AssetMediaViewerActivity::class.java)
                        .putExtra("extra.conversation.uri", ConversationUri.buildConversationUri(message.conversationId))
                        .putExtra("extra.message.id", message.id))
            })
        }

        /**
         * Downloads the file given by longValue in the given conversation, behind the same storage
         * permission and network checks that the group listeners use.
         */
        public override fun onMessageTagged(longValue: Long, conversationId: String?) {
            UiUtils.invokeIfPresent(this.activityRef, Consumer<BaliWatchedActivity> { activity ->
                if (PermissionUtils.ensurePermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE", 43, R.string.rationale_write_external_storage)) {
                    // The model is dereferenced only when the Runnable runs, so the request goes
                    // to whatever the reference holds at that moment.
                    UiUtils.runIfNetworkAvailable(activity, Runnable { UiUtils.dereference(this.conversationRef).sendRequest(BbmdsModel.DefaultModel.downloadFile(ConversationText.conversationUri(conversationId), longValue)) })
                }
            })
        }

        /**
         * Retries the upload of longValue. Unlike the download path, it asks for no storage
         * permission.
         */
        public override fun onMessageRenamed(string: String?, longValue: Long) {
            UiUtils.invokeIfPresent(this.activityRef, Consumer<BaliWatchedActivity> { activity -> UiUtils.runIfNetworkAvailable(activity, Runnable { UiUtils.dereference(this.conversationRef).sendRequest(BbmdsModel.DefaultModel.retryUploadFile(ConversationText.conversationUri(string), longValue)) }) })
        }
    }

    /**
     * Owns three ImageFetcher instances for a message list. They exist between load and
     * onActivityDestroyed and are null before and after.
     */
    class SponsorAdHolder : ActivityLifecycleAdapter() {
        var mainImage: ImageFetcher? = null
        private var sponsorImage: ImageFetcher? = null
        private var thumbImage: ImageFetcher? = null

        fun load(activity: BaliWatchedActivity, ad: Boolean) {
            var handler: ImageWorker.DisplayHandler? = null
            // One UrlFetcher and one cache config are shared by the main and sponsor fetchers. The
            // thumb fetcher gets only the cache config and no data fetcher.
            val fetcher = UrlFetcher(activity, activity, true, 604800, UrlFetcher.Priority.MEDIUM)
            val cacheConfig = ImageCache.Config()
            cacheConfig.setMemCacheSizePercent(0.25f)
            this.mainImage = ImageFetcher(activity, 200)
            // The main fetcher has its memory cache turned off even though it also receives the
            // shared cache config, and it shows images without fade-in.
            this.mainImage!!.memoryCacheEnabled = false
            this.mainImage!!.fadeIn = false
            this.mainImage!!.setCacheParams(cacheConfig)
            this.mainImage!!.setDataFetcher(fetcher)
            // The 4:3 display handler is installed only when ChannelPostHolder reports a positive
            // image width; otherwise the sponsor fetcher gets a null handler. The width is read
            // again inside the handler at display time.
            if (ChannelPostHolder.getImageWidth(activity.resources) > 0) {
                handler = ImageWorker.DisplayHandler { imageView, image ->
                    ImageUtil.setImageViewRatio43(imageView, image, ChannelPostHolder.getImageWidth(activity.resources).toFloat())
                }
            }
            this.sponsorImage = ImageFetcher(activity, handler)
            this.sponsorImage!!.fadeIn = false
            // The sponsor fetcher shows the default sponsor drawable as its placeholder.
            this.sponsorImage!!.loadPlaceholderResource(R.drawable.default_sponsor_ad)
            this.sponsorImage!!.setCacheParams(cacheConfig)
            this.sponsorImage!!.setDataFetcher(fetcher)
            // The thumb fetcher exists only when ad is true. Otherwise it stays null, and
            // bindAdapter passes null to the adapter.
            if (ad) {
                this.thumbImage = ImageFetcher(activity, -1)
                this.thumbImage!!.setCacheParams(cacheConfig)
            }
            // Registers the holder with the activity so its lifecycle callbacks can release the
            // fetchers built above.
            activity.registerFragmentListener(this)
        }

        /**
         * Should be called after load. Before load, or after destroy, all three fetchers are null
         * and null is what the adapter receives.
         */
        fun bindAdapter(adapter: MessageListAdapter) {
            adapter.setSelectionTracker(this.thumbImage)
            adapter.setUnreadListener(this.mainImage as ImageWorker?)
            adapter.setQuoteListener(this.sponsorImage)
        }

        /**
         * Each non-null fetcher is detached from the activity and dropped, so a later load starts
         * from fresh fetchers.
         */
        public override fun onActivityDestroyed(activity: Activity) {
            super.onActivityDestroyed(activity)
            if (this.mainImage != null) {
                this.mainImage!!.clearActivity(activity)
                this.mainImage = null
            }
            if (this.sponsorImage != null) {
                this.sponsorImage!!.clearActivity(activity)
                this.sponsorImage = null
            }
            if (this.thumbImage != null) {
                this.thumbImage!!.clearActivity(activity)
                this.thumbImage = null
            }
        }
    }

    /**
     * Paints a chat view's background from the saved background choice once the bubble setting
     * check passes.
     */
    class BackgroundBinder {
        private var settings: SafeValidator? = null
        private lateinit var view: View

        fun bind(settings: SafeValidator?, view: View) {
            this.settings = settings
            this.view = view
        }

        fun applyBackground() {
            // The old background is cleared first, so when the checks below fail the view is left
            // with no background resource.
            this.view.setBackgroundResource(0)
            // Nothing more is drawn unless settings exist, the chat_new_bubble_enabled check
            // passes and ImageUtil reports the view as not destroyed.
            if (this.settings != null && this.settings!!.isValid("chat_new_bubble_enabled") && !ImageUtil.isViewDestroyed(this.view)) {
                val settings = BackgroundSettings.settings
                // The saved choice defaults to 1 and is capped at the last index of the settings
                // list. For example, a saved value of 9 with 5 settings gives index 4.
                val min = Math.min(Alaskaki.getDefaultPreferences().getInt("chat_background_setting_key", 1), settings.size - 1)
                // index 0 shows the bundled background image, the others a plain colour
                if (min != 0) {
                    this.view.setBackgroundColor((settings.get(min) as BackgroundSetting).colorCode)
                    return
                }
                // The Glide signature adds the current orientation to a fixed prefix, so portrait
                // and landscape bitmaps are cached under different keys and a rotation loads the
                // image again.
                Glide.with(this.view.context).load(Integer.valueOf(R.drawable.background)).asBitmap().signature(StringSignature("bbm_drawable_2130837619_" + this.view.resources.configuration.orientation)).into(object : ViewTarget<View, Bitmap>(this.view) {
                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        // The loaded bitmap is set as the view's background drawable, built with
                        // the view's own resources.
                        ViewCompat.setBackground(this.getView(), BitmapDrawable(this.getView().resources, resource))
                    }
                })
            }
        }
    }
}
