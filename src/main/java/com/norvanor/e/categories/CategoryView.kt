package com.norvanor.e.categories

import io.reactivex.Observable
import com.norvanor.channel.ChannelCreateData

/**
 * CategoryPresenter uses only the first selections() emission. The categoryId from
 * categoryChanges() must index the loaded category list.
 */
interface CategoryView {

    /**
     * Indicate the need for a new selected category
     * @return Observable of CategoryChangesEvent
     */
    fun categoryChanges(): Observable<CategoryChangesEvent>

    /**
     * Data of the channel to create
     */
    fun selections(): Observable<ChannelCreateData>

    /**
     * Show the given selection to the view
     * @see categoryChanges
     */
    fun showSelection(selection: SelectedCategory)

    /** Called when the owner profile has a name. */
    fun onOwnerChannel()
    /** Called when the owner profile has no name. */
    fun onNonOwnerChannel()
}
