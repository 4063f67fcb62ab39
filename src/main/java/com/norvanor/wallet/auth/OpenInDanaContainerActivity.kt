package com.norvanor.wallet.auth

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.norvanor.wallet.WalletManager

class OpenInDanaContainerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opens the url carried in the deep link's query, then closes
        val url = intent.data.getQueryParameter("url")
        if (url.isNullOrEmpty()) {
            finish()
        } else {
            WalletManager.openUrl(this, url)
            finish()
        }
    }
}
