package com.norvanor.assetssharing.token

/**
 * A failure answered by the IDS service while asset sharing fetches its token: the IDS result
 * code and the info text that came with it.
 */
class IdsTokenFailure(val resultCode: Int, val info: String) : RuntimeException("Failed from IDS($resultCode) : $info")
