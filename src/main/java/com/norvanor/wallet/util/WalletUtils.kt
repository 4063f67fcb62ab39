package com.norvanor.wallet.util

/**
 * The wallet's helper object; WalletModule provides one per component. Its callers use no member
 * of it yet.
 */
class WalletUtils
