/*
 * Contract for attaching a CategoryView; disposing the returned Disposable ends that binding.
 */
package com.norvanor.e.categories

import io.reactivex.disposables.Disposable

interface ChannelCategoryBinder {
    fun bind(view: CategoryView): Disposable
}
