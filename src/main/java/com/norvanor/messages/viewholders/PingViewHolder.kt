/*
 * Adapts a PingHolderView to the MessageViewHolder base for incoming or outgoing pings.
 * createContentView builds the view and stores it in pingView, and the text, date and status
 * accessors all read that field. They must not run before createContentView, or the lateinit
 * access throws. Binding and recycling do nothing, and isDateTimeStatusHidden returns true.
 */
package com.norvanor.messages.viewholders

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.norvanor.chat.BbmdsModel
import com.norvanor.messages.view.PingHolderView
import com.norvanor.ui.messages.DecoratedMessage

class PingViewHolder(
    activity: Activity,
    private val bbmds: BbmdsModel,
    incoming: Boolean
) : MessageViewHolder<PingHolderView>(activity, incoming) {

    private lateinit var pingView: PingHolderView

    override fun getTextViews(): List<TextView> {
        return mutableListOf<TextView>(pingView.pingText)
    }

    override fun getDateView(): TextView {
        return pingView.dateText
    }

    override fun createContentView(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): PingHolderView {
        pingView = PingHolderView(activity)
        return pingView
    }

    override fun bindContent(decoratedMessage: DecoratedMessage) {}

    override fun recycle() {}

    override fun getViews(): List<View> {
        // bubble comes from the base class, and only its container is returned here, not the ping
        // view.
        return listOf<View>(bubble.container)
    }

    override fun getStatusIcon(): ImageView {
        return pingView.statusView
    }

    override fun isDateTimeStatusHidden(): Boolean {
        return true
    }
}
