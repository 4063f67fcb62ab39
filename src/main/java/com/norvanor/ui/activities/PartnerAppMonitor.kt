/*
 * Looks up the partner app by appId in the fetcher's data and returns false until the fetcher is
 * ready. It then either finishes the send with the entry's name or, when no entry is found, stores
 * a PartnerAppTracker and starts a PartnerAppCondition to wait for it.
 */
package com.norvanor.ui.activities

import com.norvanor.async.ConditionalMonitor
import com.norvanor.d.text.PartnerAppTracker
import com.norvanor.log.Logger
import com.norvanor.store.VirtualGoodsFetcher
import com.norvanor.util.PartnerAppUtils
import org.json.JSONException

internal class PartnerAppMonitor(
        val activity: MainActivity,
        val appId: String,
        val fetcher: VirtualGoodsFetcher,
        val params: MutableMap<String, String?>
) : ConditionalMonitor() {

    override fun isSatisfied(): Boolean {
        val attachmentList = PartnerAppUtils.findJsonById(appId, fetcher)
        if (!fetcher.ready) {
            Logger.warn("waiting for attachmentList retrying", javaClass)
            return false
        }
        if (attachmentList == null) {
            Logger.debug("attachment list is empty, using PartnerAppFetcher")
            activity.userProfileHolder = PartnerAppTracker(appId)
            ConditionalMonitor.startWatching(PartnerAppCondition(this))
        } else {
            // If the entry has no name, the error is logged and finishTpaSend is not called.
            try {
                params["displayName"] = attachmentList.getString("name")
                MainActivity.finishTpaSend(activity, params)
            } catch (e :JSONException) {
                Logger.error(e)
            }
        }
        return true
    }
}
