/*
 * Connects a CategoryView to channel creation and to category display. The view's first selection
 * waits on the shared owner profile. When the profile has a name, a channel is created and the
 * view hears it is an owner channel. Each profile value without a name reports a non-owner channel
 * instead. Separately, each category change is looked up by index and shown, and bind returns one
 * disposable covering all four subscriptions.
 */
package com.norvanor.e.categories

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import com.norvanor.async2.createLoggingSubscriber
import com.norvanor.async2.TrackedObservables
import com.norvanor.channel.ChannelRepository
import com.norvanor.chat.BbmdsModel
import com.norvanor.util.JsonSetting
import com.norvanor.util.TriState

class CategoryPresenter(private val bbmds: BbmdsModel, private val channelManager: ChannelRepository) : ChannelCategoryBinder {

    /**
     * Drops profile values still in the MAYBE state; replay(1) with refCount lets every selection
     * reuse the latest resolved value and releases the source once no subscriber remains.
     */
    private val ownerProfile = TrackedObservables.fromTracked { bbmds.getGlobal("channelOwnerProfile") }
            .filter { it.state != TriState.MAYBE }
            .replay(1)
            .refCount()

    override fun bind(view: CategoryView): Disposable {
        val disposables = CompositeDisposable()
        // take(1) allows one selection per bind, and share lets both branches below reuse a single
        // upstream subscription.
        val selections = view.selections()
                .take(1)
                .share()

        // Only the first named profile is used, so the selection is emitted at most once.
        val ownerSelections = selections.flatMap { selection ->
            this.ownerProfile
                    .filter { hasOwnerName(it) }
                    .take(1)
                    .map { selection }
        }.share()

        // Unlike the owner branch this has no take(1), so each nameless profile value re-emits the
        // selection and calls onNonOwnerChannel again.
        val nonOwnerSelections = selections.flatMap { selection ->
            this.ownerProfile
                    .filter { !hasOwnerName(it) }
                    .map { selection }
        }.share()

        // Results of channel creation go only to a logging subscriber; the view is notified
        // through the separate subscription below.
        val createSubscription = ownerSelections
                .flatMapSingle { this.channelManager.createChannel(it) }
                .subscribeWith(createLoggingSubscriber("CreateChannel"))

        val ownerSubscription = ownerSelections
                .subscribe { view.onOwnerChannel() }

        val nonOwnerSubscription = nonOwnerSelections
                .subscribe { view.onNonOwnerChannel() }

        // switchMapSingle drops a pending lookup when a newer change arrives. The category is read
        // by list index, but getOrNull turns an out-of-range subcategory index into null:
        // subCategoryId 5 with three subcategories gives subCategory null. take(1) with
        // singleOrError keeps the first combined result.
        val categorySubscription = view.categoryChanges()
                .switchMapSingle { (categoryId, subCategoryId) ->
                    TrackedObservables.fromList(bbmds.observeChannelCategory())
                            .flatMap { categories ->
                                val category = categories[categoryId]
                                TrackedObservables.fromList(bbmds.observeChannelSubCategory(category.id))
                                        .map { subCategories ->
                                            SelectedCategory(categoryId, subCategoryId, category, subCategories.getOrNull(subCategoryId))
                                        }
                            }
                            .take(1)
                            .singleOrError()
                }
                .subscribe { view.showSelection(it) }


        disposables.addAll(createSubscription, ownerSubscription, nonOwnerSubscription, categorySubscription)
        return disposables
    }


    companion object {
        /** True when the owner profile holds a non-empty name. */
        @JvmStatic
        fun hasOwnerName(jsonSetting: JsonSetting): Boolean {
            // Each missing level (data, then the value object) returns false. isNullOrEmpty
            // rejects only null or empty names, so a name of spaces counts as present.
            val data = jsonSetting.data
            if (data != null) {
                val value = data.optJSONObject("value")
                if (value != null) {
                    val name: String? = value.optString("name")
                    return !name.isNullOrEmpty()
                }
            }
            return false
        }
    }
}
