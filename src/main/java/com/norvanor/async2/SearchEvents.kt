/*
 * Turns the keyboard's search action into a submit callback carrying the SearchView's current
 * query text.
 */
package com.norvanor.async2

import android.support.v7.widget.SearchView
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class SearchEvents {
    class SearchSubmitListener(
        private val searchView: SearchView,
        private val onSubmit: (String) -> Unit
    ) : TextView.OnEditorActionListener {
        /**
         * Returns true, consuming the action, only for IME_ACTION_SEARCH with a non-empty query;
         * empty queries and other actions return false so the TextView's default handling applies.
         */
        override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean =
            if (actionId == EditorInfo.IME_ACTION_SEARCH && searchView.query.isNotEmpty()) {
                onSubmit(searchView.query.toString())
                true
            } else {
                false
            }
    }
}
