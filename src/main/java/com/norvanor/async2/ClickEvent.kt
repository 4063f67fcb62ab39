/*
 * Wraps the clicked View as the item emitted for each toolbar click.
 */
package com.norvanor.async2

import android.view.View

data class ClickEvent(private val v: View)
