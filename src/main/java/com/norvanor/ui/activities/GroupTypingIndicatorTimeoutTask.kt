/*
 * Runs on the timer's thread and posts updateTypingIndicator to the activity's handler.
 */
package com.norvanor.ui.activities

import java.util.TimerTask

class GroupTypingIndicatorTimeoutTask(private val activity: GroupConversationActivity) : TimerTask() {

    override fun run() {
        activity.handler.post(object : Runnable {
            override fun run() {
                activity.updateTypingIndicator()
            }
        })
    }
}
