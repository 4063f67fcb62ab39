/*
 * Subscribe callback for social invite joins. It does nothing on success and reports errors as a
 * short toast built from the given string resource, using the application context of the monitor's
 * activity.
 */
package com.norvanor.ui.activities

import android.app.Activity
import android.widget.Toast
import com.norvanor.ui.animation.ChannelSubscribeCallback
import com.norvanor.util.UiUtils

internal class SocialInviteSubscribeCallback(private val monitor: SocialInviteMonitor,
                                             activity: Activity, channelId: String) : ChannelSubscribeCallback(activity, channelId, true) {
    override fun onSubscribed() {
    }

    override fun showError(stringResourceId: Int) {
        UiUtils.showToastWithDuration(monitor.owner.activity.applicationContext, monitor.owner.activity.getString(stringResourceId), Toast.LENGTH_SHORT)
    }
}
