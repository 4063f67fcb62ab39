/*
 * Fills an attachment grid with partner app entries once the result of the data store's
 * getPictureTransfers is no longer pending; that result is read as a list of AppInfo. Clicking an
 * entry asks for a partner token, then watches a holder until a token arrives. At that point it
 * hands a map of launch details to the activity's uiHandler as a Message object. The token holder
 * is shared between the consumer registered on the primary data store and the watched condition.
 */
package com.norvanor.ui.activities

import android.text.TextUtils
import android.view.View
import com.norvanor.Alaskaki
import com.norvanor.chat.AppInfo
import com.norvanor.chat.BbmdsModel
import com.norvanor.chat.UserProfile
import com.norvanor.async.Condition
import com.norvanor.async.ConditionalMonitor
import com.norvanor.ui.views.AttachmentGridView
import com.norvanor.util.ObservableValue
import com.norvanor.util.PartnerAppUtils
import java.util.HashMap
import java.util.UUID

internal class ChannelAppListMonitor(private val activity: ConversationActivity, private val grid: AttachmentGridView, private val profile: UserProfile) : ConditionalMonitor() {
    override fun isSatisfied(): Boolean {
        val picTransfers = activity.dataStore.getPictureTransfers()
        if (picTransfers.isPending()) {
            return false
        }
        // An empty list adds nothing but still returns true.
        if (picTransfers.get().size > 0) {
            for (app in picTransfers.get() as List<AppInfo>) {
                grid.addAttachment(AttachmentGridView.AttachmentItem(activity.dataStore.getAvatarFromFile(app.imagePath, false), app.displayName,
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                val tokenHolder = ObservableValue("")
                                // Each click makes a fresh holder, registers a new consumer and
                                // sends a new token request with a random UUID cookie, so repeated
                                // clicks start independent waits.
                                Alaskaki.getPrimaryDataStore().addConsumer(PartnerAppUtils.createTokenCallback(tokenHolder))
                                activity.dataStore.sendRequest(BbmdsModel.DefaultModel.generatePartnerToken(app.appId).cookie(UUID.randomUUID().toString()))
                                ConditionalMonitor.startWatching(object : Condition {
                                    override fun test(): Boolean {
                                        val token = tokenHolder.get()
                                        // The holder starts as an empty string, so this stays
                                        // false until a non-empty value is stored in it.
                                        if (TextUtils.isEmpty(token)) {
                                            return false
                                        }

                                        val message = activity.uiHandler.obtainMessage()
                                        val oneToOneUser = activity.otherPartyContact
                                        val appInfo = HashMap<String, String>()
                                        appInfo.put("invokeUrl", app.invokeUrl)
                                        appInfo.put("senderId", profile.regId.toString())
                                        // receiverId is added only when the other party's contact
                                        // is present, and token only for registered apps; the
                                        // other four keys are always set.
                                        if (oneToOneUser.get().isPresent()) {
                                            appInfo.put("receiverId", oneToOneUser.get().get().regId.toString())
                                        }
                                        if (app.isRegistered) {
                                            appInfo.put("token", token)
                                        }
                                        appInfo.put("displayName", app.displayName)
                                        appInfo.put("installUrl", app.installUrl)
                                        message.obj = appInfo

                                        activity.uiHandler.sendMessage(message)
                                        return true
                                    }
                                })
                            }
                        }))
            }
        }
        return true
    }
}
