/*
 * Builds a permission grant screen from intent extras and turns a tap on the grant button into an
 * authorization request. The click listener posts DismissCommand to the view model's LiveData,
 * then subscribes ResponseHandler to authorize2(true), which posts either AuthCodeCommand or
 * ExceptionCommand. The activity observes that LiveData and shows loading, finishes with the code,
 * or shows an error and re-enables the button. On success it opens the base URL with the code
 * appended and returns that URL as the result.
 */
package com.norvanor.wallet.auth

import android.app.Activity
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.LifecycleRegistryOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.norvanor.wallet.R
import com.norvanor.wallet.WalletManager
import com.norvanor.wallet.appendQueryParams
import com.norvanor.wallet.exception.LoggableException
import com.norvanor.wallet.logExceptionAdapter
import com.norvanor.wallet.trackEvent
import com.norvanor.wallet.util.ScreenViewTracker
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_grant_layout.*

class GrantPageActivity : AppCompatActivity(), LifecycleRegistryOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private val walletManager: WalletManager = WalletManager.getManager()

    // Returned for LifecycleRegistryOwner, so observe(this, ...) and addObserver below both bind
    // to this registry.
    override fun getLifecycle(): LifecycleRegistry = lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must precede every synthetic view reference below, such as toolbar, because they look up
        // views in this layout.
        setContentView(R.layout.activity_grant_layout)
        setSupportActionBar(toolbar)

        // Configure the support action bar
        delegate.supportActionBar?.setDisplayShowHomeEnabled(true)
        delegate.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        delegate.supportActionBar?.setTitle(getString(R.string.wallet_authorization))

        Picasso.with(this).load(intent.getStringExtra("GRANT_PAGE_ICON_URL")).into(ivIcon)
        grantTitle.text = intent.getStringExtra("GRANT_PAGE_TITLE")
        // Each permission string gets its own row; inflating with attachToRoot false keeps the
        // parent's layout params, then addView attaches the row.
        for (permission in intent.getStringArrayListExtra("GRANT_PAGE_PERMISSIONS")) {
            val permissionView = layoutInflater.inflate(R.layout.item_grant_permission, permissionsHolder, false) as TextView
            permissionView.text = permission
            permissionsHolder.addView(permissionView)
        }
        // Privacy policy and terms links are routed back through the app's deep link
        tvTerms.text = Html.fromHtml(getString(R.string.wallet_terms_and_conditions,
            "bbmdana://open?url=${Uri.encode(intent.getStringExtra("GRANT_PAGE_PPURL"))}",
            "bbmdana://open?url=${Uri.encode(intent.getStringExtra("GRANT_PAGE_TOSURL"))}"))
        // Makes the anchor spans from Html.fromHtml clickable; the transparent color hides the tap
        // highlight on them.
        tvTerms.movementMethod = LinkMovementMethod.getInstance()
        tvTerms.highlightColor = Color.TRANSPARENT

        // ViewModelProviders returns the same model across recreation of this activity, so the
        // last event outlives a rotation.
        val model = ViewModelProviders.of(this).get(GrantPageViewModel::class.java)
        model.events.observe(this, Observer {
            when (it) {
                is DismissCommand -> showLoading(this)
                is AuthCodeCommand -> finishWithCode(this, it.code)
                is ExceptionCommand -> {
                    showError(this, it.exception)
                    // Clearing the value keeps the same error from being shown again when LiveData
                    // redelivers its latest value to a new observer; the resulting null lands in
                    // the else branch.
                    model.events.setValue(null)
                }
                else -> Unit
            }
        })
        btnGrant.setOnClickListener(GrantClickListener(model))
        lifecycleRegistry.addObserver(ScreenViewTracker("Authorize OAuth permissions", "Dana"))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            // Up navigation closes the screen; returning true marks the item as handled.
            android.R.id.home -> {
                finish()
                setResult(Activity.RESULT_CANCELED)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Disabling the button keeps a second tap from starting another authorization request
         * while one is pending.
         */
        fun showLoading(activity: GrantPageActivity) {
            activity.pbGrantLoading.visibility = View.VISIBLE
            activity.btnGrant.isEnabled = false
        }

        /**
         * The exception may be null when the response carried no code; restoring the button lets
         * the user retry.
         */
        fun showError(activity: GrantPageActivity, e: LoggableException?) {
            logEvent("error", e)
            Toast.makeText(activity, R.string.wallet_server_error_description, Toast.LENGTH_SHORT).show()
            activity.pbGrantLoading.visibility = View.GONE
            activity.btnGrant.isEnabled = true
        }

        private fun logEvent(action: String, e: LoggableException?) {
            WalletManager.getTracker().trackEvent("BBM::AUTHORIZE_OAUTH_PERMISSIONS", "authorize", action, null,
                "Dana", e)
        }

        /**
         * appendQueryParams adds the code to the configured base URL; that URL is both opened and
         * returned in the URL extra before the activity closes.
         */
        fun finishWithCode(activity: GrantPageActivity, code: String) {
            logEvent("success", null)
            val url = WalletManager.getConfig().baseUrl.appendQueryParams("code" to code)
            WalletManager.openUrl(activity, url)
            activity.setResult(Activity.RESULT_OK, Intent().putExtra("URL", url))
            activity.finish()
        }
    }

    // Nested rather than inner, so it holds only the model and no reference to the activity.
    class GrantClickListener(private val model: GrantPageViewModel) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Posted before the request starts, so the observer shows loading before any result
            // arrives.
            model.events.setValue(DismissCommand())
            WalletManager.getManager().authorize2(true)
                .compose(logExceptionAdapter()).subscribe(GrantPageViewModel.ResponseHandler(model))
        }
    }
}
