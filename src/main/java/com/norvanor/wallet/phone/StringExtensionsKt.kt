package com.norvanor.wallet.phone

// A null or empty query matches everything; otherwise the match ignores case.
fun String.containsIgnoreCase(other: String?) = if (other.isNullOrEmpty()) true else contains(other, true)
