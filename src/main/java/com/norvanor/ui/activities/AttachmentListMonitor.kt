/*
 * Fills an attachment grid from the fetcher's JSON item list once the fetcher is ready and the
 * other party's contact is known, returning false until both hold. Each item that passes its
 * visibility check becomes a grid entry. The entry's click goes to a WebAppClickListener built
 * with the item, that contact and the conversation URI. Which items appear depends on each item's
 * visibility flags together with the activity's isAssetSharable value.
 */
package com.norvanor.ui.activities

import com.norvanor.log.Logger
import com.norvanor.async.ConditionalMonitor
import com.norvanor.store.VirtualGoodsFetcher
import com.norvanor.ui.animation.WebAppClickListener
import com.norvanor.ui.views.AttachmentGridView
import org.json.JSONException

internal class AttachmentListMonitor(private val activity: ConversationActivity, private val fetcher: VirtualGoodsFetcher, private val grid: AttachmentGridView) : ConditionalMonitor() {
    override fun isSatisfied(): Boolean {
        // The items are read before the ready check but only used after it passes.
        val items = fetcher.attachmentItems.get()
        if (!fetcher.ready) {
            Logger.infoWithClass("waiting for attachmentList retrying", javaClass)
            return false
        }
        val oneToOneUser = activity.otherPartyContact.get()
        if (!oneToOneUser.isPresent()) {
            Logger.infoWithClass("waiting user info retrying", javaClass)
            return false
        }
        // A JSONException on one item, such as a missing iconUrl or name, is logged and only that
        // item is skipped; the loop goes on.
        for (i in 0 until items.length()) {
            try {
                val item = items.getJSONObject(i)
                //                 Current visibility settigns
                // 0 0 0 0 1 1 1 1
                // 0 0 1 1 0 0 1 1
                // 0 1 0 1 0 1 0 1
                val visibilities = item.optJSONObject("visibility")
                var bbmContact = true
                var outerCircle = true
                if (visibilities != null) {
                    bbmContact = visibilities.optBoolean("bbmcontact", true)
                    outerCircle = visibilities.optBoolean("outercircle", true)
                }
                // Missing flags default to true, so an item without a visibility object always
                // shows. When isAssetSharable is true only outercircle counts, so
                // {outercircle:false} hides the item; when it is false only the contact flag
                // counts.
                if (outerCircle || !activity.isAssetSharable.get()) {
                    if (bbmContact || activity.isAssetSharable.get()) {
                        val iconUrl = item.getString("iconUrl")
                        grid.addAttachment(AttachmentGridView.AttachmentItem(activity.dataStore.getAvatarOrDefault(iconUrl), item.getString("name"),
                                WebAppClickListener(activity, item, oneToOneUser.get(), activity.conversationUri)))
                    }
                }
            } catch (e: JSONException) {
                Logger.error(e)
            }

        }
        return true
    }
}
