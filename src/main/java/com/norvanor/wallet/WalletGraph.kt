/*
 * Lists what the wallet dependency graph exposes: manager, tracker, config, gateway and utils.
 */
package com.norvanor.wallet

import com.norvanor.adapters.trackers.EventTracker
import com.norvanor.wallet.util.WalletUtils

interface WalletGraph {

    fun getWalletManager(): WalletManager

    fun getTracker(): EventTracker

    fun getConfig(): WalletConfig

    fun getGateway(): DanaGateway

    fun getUtils(): WalletUtils

}
