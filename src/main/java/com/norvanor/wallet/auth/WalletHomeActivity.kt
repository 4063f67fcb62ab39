/*
 * Drives the wallet authorization flow from the stages that WalletHomeViewModel posts. An idle
 * stage starts authorization. A code-required stage opens phone registration, and an app-property
 * stage opens the grant page with that app's icon, title, permissions and policy urls. A redirect
 * opens the url and finishes with it as the result; an error shows a toast and cancels. Results
 * from the two launched screens come back through onActivityResult: a verified phone resumes
 * authorization, a granted page finishes with its data, and anything not OK cancels.
 */
package com.norvanor.wallet.auth

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast
import com.norvanor.wallet.R
import com.norvanor.wallet.WalletManager
import com.norvanor.wallet.phone.PhoneNumberRegistrationActivity

/**
 * The screen WalletManager.launch opens: walks WalletHomeViewModel's stages, sending the user to
 * phone registration or the grant page where a stage asks for it, and ends with the redirect url.
 */
class WalletHomeActivity : AppCompatActivity() {

    private lateinit var model: WalletHomeViewModel
    private var restored = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet_home)
        val extras = intent.extras ?: Bundle()
        // The factory builds the model from the launch extras. ViewModelProviders keeps the same
        // model across recreation, so the extras only matter the first time.
        model = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = WalletHomeViewModel(extras) as T
        }).get(WalletHomeViewModel::class.java)
        // After recreation the LiveData delivers the current stage again to the new observer. This
        // flag marks that first delivery so a screen already launched is not opened twice.
        restored = savedInstanceState != null
        model.state.observe(this, Observer { onStage(it) })
    }

    private fun onStage(stage: Stage?) {
        // Only the first stage after a restore counts as a replay; later stages run normally.
        val replay = restored
        restored = false
        // A null stage, or any stage not listed here, changes nothing on screen.
        when (stage) {
            is IdleState -> model.authorize()
            is CodeRequiredState -> if (!replay) startActivityForResult(Intent(this, PhoneNumberRegistrationActivity::class.java)
                    .putExtra("ENTRY_SCREEN_KEY", intent.getStringExtra("source")), PHONE_REQUEST)
            is AppPropertyState -> if (!replay) startActivityForResult(Intent(this, GrantPageActivity::class.java)
                    .putExtra("GRANT_PAGE_ICON_URL", stage.appProperty.iconUrl)
                    .putExtra("GRANT_PAGE_TITLE", stage.appProperty.grantTitle)
                    .putStringArrayListExtra("GRANT_PAGE_PERMISSIONS", ArrayList(stage.appProperty.permissions?.filterNotNull() ?: emptyList()))
                    .putExtra("GRANT_PAGE_PPURL", stage.appProperty.ppUrl)
                    .putExtra("GRANT_PAGE_TOSURL", stage.appProperty.tosUrl), GRANT_REQUEST)
            is RedirectState -> {
                WalletManager.openUrl(this, stage.url)
                setResult(Activity.RESULT_OK, Intent().putExtra("URL", stage.url))
                finish()
            }
            is ErrorState -> {
                Toast.makeText(this, R.string.wallet_server_error_description, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result from either launched screen ends the whole flow as
        // cancelled.
        if (resultCode != Activity.RESULT_OK) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        } else if (requestCode == PHONE_REQUEST) {
            // the number is verified now: go on from ContinueState
            model.setState(ContinueState())
            // The state is set before authorize() so authorization continues from the verified
            // phone, not from the start.
            model.authorize()
        } else {
            // A successful grant passes the grant page's own result data straight back to this
            // activity's caller.
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    companion object {
        /**
         * Request codes that tell the phone-registration result apart from the grant-page result.
         */
        private const val PHONE_REQUEST = 1
        private const val GRANT_REQUEST = 2
    }
}
