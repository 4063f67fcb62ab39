/*
 * Waits until the observed value holds a non-empty string. It then stores that string as
 * params["valid"], removes the consumer from the primary data store and starts the next monitor.
 */
package com.norvanor.ui.activities

import android.text.TextUtils
import com.norvanor.Alaskaki
import com.norvanor.async.ConditionalMonitor
import com.norvanor.nativeservice.ConsumerListener
import com.norvanor.util.ObservableValue

internal class ValidateInputMonitor(private val activity: MainActivity,
                                    private val value: ObservableValue<String>,
                                    private val params: MutableMap<String, String?>,
                                    private val listener: ConsumerListener,
                                    private val next: ConditionalMonitor
) : ConditionalMonitor() {

    override fun isSatisfied(): Boolean {
        // Null and "" both count as not ready, so isSatisfied returns false and none of the later
        // steps run.
        val valid: String? = value.get() as String?
        if (TextUtils.isEmpty(valid)) {
            return false
        }
        params["valid"] = valid
        Alaskaki.getPrimaryDataStore().removeConsumer(listener)
        next.start()
        return true
    }
}
