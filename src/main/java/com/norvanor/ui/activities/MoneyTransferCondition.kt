/*
 * Resolves the receiver of a money-transfer request from its registration id, fills the request
 * params, then starts one of two monitors. test returns false only while the contact is still
 * loading. Every other outcome returns true, including a bad id or an unknown contact with no
 * resolved conversation. When a token is present, it also adds a consumer to the primary data
 * store and sends a partner-token check whose cookie is regId followed by suffix.
 */
package com.norvanor.ui.activities

import android.text.TextUtils
import com.norvanor.Alaskaki
import com.norvanor.R
import com.norvanor.async.Condition
import com.norvanor.async.ConditionalMonitor
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.ApiClient
import com.norvanor.chat.UserProfile
import com.norvanor.d.text.ConversationText
import com.norvanor.log.Logger
import com.norvanor.nativeservice.ConsumerListener
import com.norvanor.util.PartnerAppUtils
import com.norvanor.util.TriState

internal class MoneyTransferCondition(
        private val activity: MainActivity,
        private val regId: String,
        private val params: MutableMap<String, String?>,
        private val message: String,
        private val customMessage: String,
        private val appId: String,
        private val token: String,
        private val contactsMonitorNext: ConditionalMonitor,
        private val profileMonitorNext: ConditionalMonitor,
        private val listener: ConsumerListener,
        private val suffix: String
) : Condition {

    override fun test(): Boolean {
        val receiverRegId: Long
        try {
            // A non-numeric regId such as "12a" is logged and ends the check with true, leaving
            // params untouched and starting no monitor.
            receiverRegId = java.lang.Long.parseLong(regId)
        } catch (e: NumberFormatException) {
            Logger.error(e)
            return true
        }

        val value = ConversationText.loadContactById(receiverRegId)
        val data = value.get() as UserProfile
        if (data.exists == TriState.MAYBE) {
            // still loading, return and try again on next update
            return false
        } else if (data.exists == TriState.NO) {
            // A contact that does not exist can still be used if a local conversation with a
            // resolved lookup exists. In that case its first lookup becomes receiverPin instead of
            // receiverUri.
            val localContact = ConversationText.findConversationById(receiverRegId)
            if (localContact == null || !localContact.isLookupResolved) {
                PartnerAppUtils.showMessageDialog(activity, activity.getString(
                        R.string.partner_app_invalid_request_dialog_title))
                return true
            } else {
                params["receiverPin"] = localContact.lookups[0]
            }
        } else {
            params["receiverUri"] = data.uri
        }
        params["receiverRegId"] = regId
        Logger.debug("TPA: MONEY TRANSFER" + " receiver RegId: " + regId +
                " |  message: " + message + " | customMessage: " + customMessage +
                " | appId: " + appId + " in " + MainActivity::class.java.name)
        activity.userProfileHolder = null
        // A null or empty token skips the partner check and starts the contacts monitor. Otherwise
        // the profile monitor starts, and the consumer is added before the request is sent.
        if (TextUtils.isEmpty(token)) {
            activity.contactsMonitor = contactsMonitorNext
            contactsMonitorNext.start()
        } else {
            activity.profileMonitor = profileMonitorNext
            profileMonitorNext.start()
            Alaskaki.getPrimaryDataStore().addConsumer(listener)

            val dataModel: BbmdsModel = Alaskaki.getDataModel()
            dataModel.sendRequest(ApiClient.Requests.CheckPartnerToken(appId, token)
                    .cookie(regId + suffix))
        }
        return true
    }
}
