/*
 * Collects a country and phone number, asks the wallet to send an SMS code to it, and opens the
 * verification screen once sending succeeds. onCreate wires the views, builds the view model,
 * observes its selectedCountry and events LiveData, and preselects a country from the SIM or the
 * locale. Tapping Next sets SendingState and calls WalletManager.sendSmsCode; the Rx callbacks
 * then post VerifyingState or FailureState into events. The events observer reacts by disabling
 * Next, showing an error dialog, or starting VerificationCodeActivity. Request code 100 is the
 * country picker and 101 is verification; both results come back through onActivityResult.
 */
package com.norvanor.wallet.phone

import android.app.AlertDialog
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.LifecycleRegistryOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.norvanor.wallet.R
import com.norvanor.wallet.WalletManager
import com.norvanor.wallet.completableTransformer
import com.norvanor.wallet.exception.LoggableException
import com.norvanor.wallet.singleTransformer
import com.norvanor.wallet.trackEvent
import com.norvanor.wallet.util.ScreenViewTracker
import java.util.Locale

open class PhoneNumberRegistrationActivity : AppCompatActivity(), LifecycleRegistryOwner {

    private lateinit var viewModel: PhoneNumberRegistrationViewModel

    private var startTimeMillis: Long = 0L

    private val mLifecycleRegistry = LifecycleRegistry(this)

    /**
     * Null until onCreateOptionsMenu runs. Every use is null-safe, so text changes or state events
     * that arrive before the menu is inflated leave the button untouched.
     */
    private var nextItem: MenuItem? = null

    companion object {

        /**
         * A null country leaves both labels as they were. The calling code gets a "+" prefix, so
         * "62" is shown as "+62". The calling code label's text is also what the phone number
         * watcher checks before it enables Next.
         */
        @JvmStatic
        private fun showCountry(activity: PhoneNumberRegistrationActivity, country: Country?) {
            country?.let {
                activity.findViewById<TextView>(R.id.selectedCountryName).text =
                    it.name
                activity.findViewById<TextView>(R.id.selectedCallingCode).text =
                    "+" + it.callingCode
            }
        }

        /**
         * Runs on SendingState, so Next cannot be tapped again while the SMS request is in flight.
         */
        @JvmStatic
        private fun disableNextItem(activity: PhoneNumberRegistrationActivity) {
            activity.nextItem?.isEnabled = false
        }

        /**
         * Passes the typed number, the selected country's calling code and the caller's entry
         * screen to the verification screen. It uses request code 101 so that a successful
         * verification also finishes this screen with RESULT_OK.
         */
        @JvmStatic
        private fun navigateToVerification(activity: PhoneNumberRegistrationActivity) {
            activity.trackSubmit("success", null)
            activity.startActivityForResult(
                Intent(activity, VerificationCodeActivity::class.java)
                    .putExtra("PHONE_NUMBER_KEY", activity.findViewById<EditText>(R.id.phoneNumber).text.toString())
                    .putExtra(VerificationCodeActivity.CALLING_CODE_KEY, activity.viewModel.selectedCountry.value!!.callingCode)
                    .putExtra("ENTRY_SCREEN_KEY", activity.intent
                        .getStringExtra("ENTRY_SCREEN_KEY")),
                101
            )
            // Resetting to IdleState stops LiveData from delivering VerifyingState again when the
            // observer re-subscribes, for example after a rotation, which would launch
            // verification a second time.
            activity.viewModel.events.setValue(IdleState())
            activity.nextItem?.isEnabled = true
        }

        /**
         * The message may be null; the dialog is still shown. The error is logged with the "error"
         * submit event before the dialog appears.
         */
        @JvmStatic
        private fun showError(
            activity: PhoneNumberRegistrationActivity,
            message: String?,
            error: LoggableException?
        ) {
            activity.trackSubmit("error", error)
            AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, DismissClickListener)
                .show()
            // Same reset as after success, so the failure dialog is not shown again when the last
            // value is re-delivered.
            activity.viewModel.events.setValue(IdleState())
            activity.nextItem?.isEnabled = true
        }
    }

    /**
     * Returns this activity's own registry; ScreenViewTracker is added to it in onCreate.
     */
    final override fun getLifecycle(): LifecycleRegistry = mLifecycleRegistry

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_phone)
        startTimeMillis = System.currentTimeMillis()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        delegate.supportActionBar?.setTitle(getString(R.string.wallet_phone_number))
        delegate.supportActionBar?.setDisplayShowHomeEnabled(true)
        delegate.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Tapping the country name opens the picker with request code 100; the chosen country
        // arrives in onActivityResult.
        findViewById<TextView>(R.id.selectedCountryName).setOnClickListener(object : View.OnClickListener {

            /*
             * Called when a view has been clicked.
             *
             * Params:
             * v - The view that was clicked.
             */
            override fun onClick(v: View?) {
                startActivityForResult(
                    Intent(this@PhoneNumberRegistrationActivity, SearchCountryActivity::class.java), 100
                )
            }
        })
        // Next is enabled only when the number field is non-empty and the calling code label has
        // text. This check runs only on number edits, not when the country changes.
        findViewById<EditText>(R.id.phoneNumber).addTextChangedListener(object : TextWatcher {

            /*
             * This method is called to notify you that, within s, the count characters
             * beginning at start have just replaced old text that had length before.
             * It is an error to attempt to make changes to s from this callback.
             */
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val item = nextItem
                if (item != null) {
                    val calingCode = findViewById<TextView>(R.id.selectedCallingCode).text
                    item.isEnabled = !s.isNullOrEmpty() && !calingCode.isNullOrEmpty()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        // The factory ignores modelClass and always builds this view model with a
        // CountryRepository on the application context. ViewModelProviders keeps the instance
        // across configuration changes, so the factory runs only when no instance exists yet.
        viewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {

            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return PhoneNumberRegistrationViewModel(CountryRepository(applicationContext)) as T
            }

        }).get(PhoneNumberRegistrationViewModel::class.java)
        viewModel.selectedCountry.observe(this, object : Observer<Country> {

            override fun onChanged(t: Country?) {
                showCountry(this@PhoneNumberRegistrationActivity, t)
            }

        })
        // Maps each verification state to its UI reaction. IdleState and any other state fall
        // through to Unit.
        viewModel.events.observe(this, object : Observer<VerificationState> {
            override fun onChanged(t: VerificationState?) {
                when (t) {
                    is SendingState -> disableNextItem(this@PhoneNumberRegistrationActivity)
                    is FailureState -> showError(this@PhoneNumberRegistrationActivity, t.displayMessage, t.loggableError)
                    is VerifyingState -> navigateToVerification(this@PhoneNumberRegistrationActivity)
                    else -> Unit
                }
            }
        })

        // Get telephony manager from context to get default sim country
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Get sim country
        var simCountry = telephonyManager.simCountryIso
        // If no sim country found then fallback to system default
        if (simCountry.isNullOrEmpty()){
            // An empty or null SIM country falls back to the default locale's country code.
            simCountry = Locale.getDefault().country
        }
        // Preselects the first country whose code matches the SIM country, ignoring case, so "id"
        // matches "ID". If none match, firstOrError emits an error, CountrySelectionConsumer
        // ignores it, and the current selection is left as it is.
        viewModel.countriesData.loadCountries()
            .filter(PhoneNumberRegistrationViewModel.CountryCodeMatcher(simCountry))
            .firstOrError()
            .compose(singleTransformer())
            .subscribe(PhoneNumberRegistrationViewModel.CountrySelectionConsumer(viewModel))
        // Records a screen view for this screen, tagged with the entry screen that the caller
        // passed in.
        mLifecycleRegistry.addObserver(
            ScreenViewTracker(
                "Input phone number",
                intent.getStringExtra("ENTRY_SCREEN_KEY")
            )
        )
    }

    /**
     * result is "success" or "error". The error is null on success.
     */
    private fun trackSubmit(result: String, error: LoggableException?) {
        WalletManager.getTracker().trackEvent(
            "BBM::INPUT_PHONE_NUMBER",
            "submit",
            result,
            intent.getStringExtra("ENTRY_SCREEN_KEY"),
            null,
            error
        )
    }

    /**
     * Keeps the Next item for enabling and disabling later. The menu is asserted to be non-null.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_phone_registeration, menu)
        nextItem = menu!!.findItem(R.id.nextBtn)
        return super.onCreateOptionsMenu(menu)
    }

    /*
     * Called when an item in the options menu is selected.
     *
     * Params:
     * item - The menu item that was selected.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.nextBtn -> {
                // Requires a country to be selected already; otherwise the assertion throws.
                val callingCode = viewModel.selectedCountry.value!!.callingCode
                val phoneNumber = findViewById<EditText>(R.id.phoneNumber).text.toString()
                // Setting SendingState before the request disables Next right away. Completion
                // runs SuccessEventAction, which sets VerifyingState, and failure runs
                // ErrorEventConsumer, which sets FailureState.
                viewModel.events.setValue(SendingState())
                WalletManager.sendSmsCode(callingCode, phoneNumber)
                    .compose(completableTransformer())
                    .subscribe(
                        PhoneNumberRegistrationViewModel.SuccessEventAction(viewModel),
                        PhoneNumberRegistrationViewModel.ErrorEventConsumer(viewModel)
                    )
                return true
            }
            // The up arrow just closes this screen with no result set.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /*
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * Params:
     * requestCode - The integer request code originally supplied to startActivityForResult(),
     * allowing you to identify who this result came from.
     * resultCode - The integer result code returned by the child activity through its setResult().
     * data - An Intent, which can return result data to the caller (various data can be attached
     * to Intent "extras").
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only OK results are handled. Cancelling the picker leaves the current country selected.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // If the extra is missing, the selection becomes null, and showCountry then leaves
                // the labels as they were.
                100 -> viewModel.selectedCountry.setValue(data?.getSerializableExtra("SELECTED_COUNTRY") as Country?)
                101 -> {
                    // Passes the verification success back to whichever screen started this one.
                    setResult(RESULT_OK)
                    finish()
                }
                else -> super.onActivityResult(requestCode, resultCode, data)
            }
        } else super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * A stateless singleton shared by every error dialog. It only closes the dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {

        override fun onClick(parent: DialogInterface?, which: Int) {
            parent!!.dismiss()
        }
    }
}
