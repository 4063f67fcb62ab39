/*
 * A frame view that inflates the ping message layout into itself and keeps direct references to
 * its body text, date text and status icon.
 */
package com.norvanor.messages.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.norvanor.R

class PingHolderView(ctx: Context) : FrameLayout(ctx) {

    val pingText: TextView
    val dateText: TextView
    val statusView: ImageView

    init {
        // Passing this as root attaches the layout to the frame, so the lookups below search
        // inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.new_ping_holder, this)

        pingText = view.findViewById<View>(R.id.ping_message_body) as TextView
        dateText = view.findViewById<View>(R.id.ping_message_date) as TextView
        statusView = view.findViewById<View>(R.id.ping_message_status) as ImageView
    }
}
