package com.norvanor.wallet.auth

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

/**
 * Holds the command WalletHeaderFragment shows: the connect prompt, the balance spinner or the
 * balance itself.
 */
class WalletHeaderViewModel : ViewModel() {

    val state = MutableLiveData<WalletCommand>()
}
