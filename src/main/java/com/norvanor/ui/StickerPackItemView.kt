/*
 * Renders one sticker pack as a RelativeLayout row. inflateLayout runs from init and again from
 * setLayoutRes: it clears the children, inflates a layout into this view and re-binds every view
 * field, so setStickerPack must be called again after a layout swap. setStickerPack sets the title
 * and colors each case-insensitive match of the pack's subtitle in it. It then toggles the new
 * badge and the animated indicator and picks the purchase label from the license type. Next it
 * adjusts the label and title for the animated state, and last it loads the pack icon through
 * Glide, logging failures and slow loads.
 */
package com.norvanor.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.norvanor.R
import com.norvanor.log.Logger
import com.norvanor.store.dataobjects.WebStickerPack
import com.norvanor.ui.views.BadgeTextView
import com.norvanor.util.image.ImageUtil

class StickerPackItemView(context: Context) : RelativeLayout(context, null, 0) {
    /**
     * Public, yet reassigned on each inflate, so a reference taken before setLayoutRes points to a
     * view that is no longer attached.
     */
    lateinit var heroImage: ImageView
    private lateinit var titleView: TextView
    private lateinit var newBadge: BadgeTextView
    private lateinit var badgeSplatContainer: FrameLayout
    private lateinit var splatView: ImageView
    private lateinit var purchaseText: TextView
    private lateinit var animatedIndicator: ImageView

    init {
        inflateLayout(R.layout.view_sticker_store_item)
    }

    /**
     * The new layout must contain every id bound in inflateLayout.
     */
    fun setLayoutRes(layoutResId: Int) = inflateLayout(layoutResId)

    private fun inflateLayout(layoutResId: Int) {
        // Clearing first keeps a layout swap from stacking the new views beside the old ones.
        removeAllViews()
        // Inflating with attachToRoot set to true puts the layout's views directly inside this
        // view.
        LayoutInflater.from(context).inflate(layoutResId, this, true)

        newBadge = findViewById(R.id.badgeview_new_sticker)
        badgeSplatContainer = findViewById(R.id.frame_badge_splat_container)
        splatView = findViewById(R.id.sticker_splat)
        heroImage = findViewById(R.id.heroView)
        titleView = findViewById(R.id.titleView)
        purchaseText = findViewById(R.id.purchase_text)
        animatedIndicator = findViewById(R.id.animated_indicator)
    }

    fun setStickerPack(stickerPack: WebStickerPack) {
        titleView.text = stickerPack.displayName
        // The subtitle serves as the search keyword; when it is empty the title stays plain and
        // its color is not touched here.
        if (!stickerPack.subtitle.isEmpty()) {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.sticker_searched_color))
            val searchedKeyword = stickerPack.subtitle
            // Copies the plain displayName that was just set.
            val albumNameSpannable = SpannableString(titleView.text)

            // first remove any previous highlight spans
            val candyBarSpans = albumNameSpannable.getSpans(0, albumNameSpannable.length, BackgroundColorSpan::class.java)

            for (i in candyBarSpans.indices)
                albumNameSpannable.removeSpan(candyBarSpans[i])

            // now iterate that string to find the searched keywords and candy-bar
            val startIndex = albumNameSpannable.indexOf(searchedKeyword, 0, true)

            // With the title "Cute Cats cats" and the keyword "cat", the first match is at 5 and
            // covers 5..8; the next search starts at 8 and finds 10, covering 10..13; the search
            // from 13 returns -1. Because each search resumes after the previous match ends,
            // matches never overlap.
            if (startIndex >= 0) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match from
                // taking the color.
                albumNameSpannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(titleView.context, R.color.sticker_keyword_searched_color)), startIndex, startIndex + searchedKeyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                var s = albumNameSpannable.indexOf(searchedKeyword, startIndex + searchedKeyword.length, true)

                while (s >= 0) {
                    albumNameSpannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(titleView.context, R.color.sticker_keyword_searched_color)), s, s + searchedKeyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    s = albumNameSpannable.indexOf(searchedKeyword, s + searchedKeyword.length, true)
                }
            }
            titleView.text = albumNameSpannable
        }

        // In the shown case the splat is INVISIBLE rather than GONE, so it still takes space
        // inside the visible container; otherwise all three views are GONE and take no space.
        if (stickerPack.shouldShow("stickers_last_viewed_time") && !stickerPack.isAnimatedState) {
            badgeSplatContainer.visibility = View.VISIBLE
            newBadge.visibility = View.VISIBLE
            splatView.visibility = View.INVISIBLE
        } else {
            newBadge.visibility = View.GONE
            splatView.visibility = View.GONE
            badgeSplatContainer.visibility = View.GONE
        }

        if (stickerPack.animated) {
            animatedIndicator.visibility = View.VISIBLE
        } else {
            animatedIndicator.visibility = View.GONE
        }

        // setInstalledState runs after setPurchaseText, so in the animated state it can overwrite
        // the purchase label just chosen.
        setPurchaseText(stickerPack)
        setInstalledState(stickerPack)
        invalidate()

        val imageUrl = stickerPack.iconUrl

        // Any exception while building or starting the request is only logged, so the row keeps
        // its other bindings.
        try {
            val imageView = heroImage

            // No request is made when ImageUtil reports the view as destroyed.
            if (!ImageUtil.isViewDestroyed(imageView)) {
                val requestBuilder = com.bumptech.glide.Glide.with(imageView.context)
                        .load(imageUrl)
                        .dontAnimate()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.sticker_placeholder_thumbnail)

                requestBuilder.into(object : com.bumptech.glide.request.target.GlideDrawableImageViewTarget(imageView) {
                    // Set in onLoadStarted; if that is never called it stays 0, and the elapsed
                    // time becomes the current epoch milliseconds.
                    private var startTime = 0L

                    override fun onLoadStarted(placeholder: Drawable?) {
                        startTime = System.currentTimeMillis()
                        super.onLoadStarted(placeholder)
                    }

                    private val elapsedMillis: Long
                        get() = System.currentTimeMillis() - startTime

                    // Logs the elapsed time, the exception message (or "no stack trace" when it
                    // has none) and the URL.
                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        Logger.error("Sticker image load failed: %dms, %s, %s", elapsedMillis, e?.message ?: "no stack trace", imageUrl)
                    }

                    override fun onResourceReady(drawable: com.bumptech.glide.load.resource.drawable.GlideDrawable, transition: com.bumptech.glide.request.animation.GlideAnimation<in com.bumptech.glide.load.resource.drawable.GlideDrawable>?) {
                        // Stopping the drawable keeps an animated image from playing, and calling
                        // setResource directly skips the transition argument; a load of 2500 ms
                        // logs the slow-load message, while one of exactly 2000 ms does not.
                        drawable.stop()

                        super.setResource(drawable)
                        val elapsed = elapsedMillis
                        if (elapsed > 2000) {
                            Logger.info("Sticker image long load time: %dms, %s", elapsed, imageUrl)
                        }
                    }

                })

            }
        } catch (e: Exception) {
            Logger.error("StickerItemView", e.message)
        }

    }

    /**
     * Matching is exact and case-sensitive, so any value other than "SUBSCRIPTION" or "PAID" shows
     * the free label and color.
     */
    private fun setPurchaseText(stickerPack: WebStickerPack) =
            when (stickerPack.licenseType) {
                "SUBSCRIPTION" -> {
                    purchaseText.setText(R.string.sticker_store_details_screen_purchase_club)
                    purchaseText.setTextColor(ContextCompat.getColor(context, R.color.sticker_club_color))
                }

                "PAID" -> {
                    purchaseText.setText(R.string.sticker_store_details_screen_purchase_buy)
                    purchaseText.setTextColor(ContextCompat.getColor(context, R.color.sticker_paid_color))
                }

                else -> {
                    purchaseText.setText(R.string.sticker_store_details_screen_purchase_free)
                    purchaseText.setTextColor(ContextCompat.getColor(context, R.color.sticker_free_color))
                }
            }

    /**
     * In the animated state a visible label becomes the installed text in the downloaded color.
     * Outside it, a GONE label causes the title to be reset to the plain displayName in black,
     * which drops any keyword highlight. Any other visibility leaves both views unchanged.
     */
    private fun setInstalledState(stickerPack: WebStickerPack) {
        if (stickerPack.isAnimatedState) {
            if (purchaseText.visibility == View.VISIBLE) {
                purchaseText.setText(R.string.sticker_store_details_screen_purchase_installed)
                purchaseText.setTextColor(ContextCompat.getColor(context, R.color.sticker_downloaded_color))
            }
        } else {
            if (purchaseText.visibility == View.GONE) {
                titleView.text = stickerPack.displayName
                titleView.setTextColor(resources.getColor(R.color.black))
            }
        }
    }

}
