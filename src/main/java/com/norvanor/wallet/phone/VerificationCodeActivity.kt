/*
 * Drives entry of an SMS verification code typed into a row of digit fields. The phone number and
 * calling code come from the launching intent. A retained VerificationCodeViewModel carries events
 * that pick which one of three views shows (resend delay, resend link, progress) and that trigger
 * tracking, error dialogs or finishing, while its countdown fills the delay text. Text watchers
 * move focus along the fields and submit the joined code once every field holds text, and the
 * delete key steps back. Resend and verify calls go through WalletManager, and their outcomes are
 * handed to handlers that receive the view model.
 */
package com.norvanor.wallet.phone

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.LifecycleRegistry
import android.arch.lifecycle.LifecycleRegistryOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import com.norvanor.wallet.R
import com.norvanor.wallet.WalletManager
import com.norvanor.wallet.completableTransformer
import com.norvanor.wallet.trackEvent
import com.norvanor.wallet.exception.LoggableException
import com.norvanor.wallet.util.ScreenViewTracker
import kotlinx.android.synthetic.main.activity_otp_input.*

class VerificationCodeActivity : AppCompatActivity(), LifecycleRegistryOwner {

    // Lifecycle reported by getLifecycle, so LiveData observers and the screen tracker added with
    // this activity as owner follow it.
    private val lifecycleRegistry = LifecycleRegistry(this)
    lateinit var viewModel: VerificationCodeViewModel
    private val walletManager: WalletManager = WalletManager.getManager()

    override fun getLifecycle(): LifecycleRegistry = this.lifecycleRegistry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_input)
        setSupportActionBar(toolbar)


        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true)
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        supportActionBar?.setTitle(getString(R.string.wallet_verification_code_title))

        val phoneNumber = intent.getStringExtra("PHONE_NUMBER_KEY")
        val callingCode = intent.getStringExtra(CALLING_CODE_KEY)

        // The view model is retained across configuration changes, and its events LiveData hands
        // its latest value to the new observer, so a recreated screen restores the current state.
        viewModel = ViewModelProviders.of(this).get<VerificationCodeViewModel>(VerificationCodeViewModel::class.java)
        viewModel.events.observe(this, Observer<VerificationEvent> {
            when (it) {
                is UnusedEvent -> showLoading(this@VerificationCodeActivity)
                is ResendRequestedEvent -> onResendSucceeded(this@VerificationCodeActivity)
                is SmsFlowErrorEvent -> showError(this@VerificationCodeActivity, it.displayMessage, "resend", it.loggableException)
                is CodeVerifiedEvent -> applyFlag(this@VerificationCodeActivity, progressFlag)
                is ResendSuccessEvent -> onSubmitSucceeded(this@VerificationCodeActivity)
                is GenericErrorEvent -> showError(this@VerificationCodeActivity, it.displayMessage, "submit", it.loggableException)
                is TimerFinishedEvent -> applyFlag(this@VerificationCodeActivity, resendCodeFlag)
                is TimerStartedEvent -> applyFlag(this@VerificationCodeActivity, resendDelayFlag)
                else -> Unit
            }
        })

        // Treats the value as seconds, e.g. 125 gives minutes 2 and seconds 5, shown as "02:05".
        viewModel.countdown.observe(this, Observer<Long> {
            if (it != null) {
                val minutes = it / 60
                val seconds = it % 60
                val paddedMinutes = minutes.toString().padStart(2, '0')
                val paddedSeconds = seconds.toString().padStart(2, '0')
                tvResendDelay.text = resources.getString(R.string.wallet_resend_code_in, "$paddedMinutes:$paddedSeconds")
            }
        })

        if (!phoneNumber.isNullOrEmpty()) {
            this.tvVerificationTitle.text = getString(R.string.wallet_verification_code_has_been_sent_to, "+" + callingCode + phoneNumber)
        }

        val digits = llNumberHolder
        val childCount = digits.childCount
        // Every child that is an EditText gets the focus-advance watcher and the delete-key
        // handling; children of other types are skipped here.
        for (index: Int in 0..childCount - 1) {
            (digits.getChildAt(index) as? EditText)?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!s.isNullOrEmpty()) {
                        // requestFocus returns a non-null Boolean, so the submit branch runs only
                        // when no other field is empty.
                        findFirstEmptyInput(this@VerificationCodeActivity, index)
                                ?.requestFocus()
                                ?: submitCode(this@VerificationCodeActivity, callingCode, phoneNumber)
                    }
                }
            })
            (digits.getChildAt(index) as? EditText)?.setOnKeyListener { view: View, keyCode: Int, event: KeyEvent ->
                if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                    // Only an empty field steps back; a field with text lets the delete key remove
                    // its own text normally.
                    if ((view as TextView).text.isNullOrEmpty()) {
                        val numberHolder: LinearLayout = findViewById(R.id.llNumberHolder)
                        // Adding childCount keeps the index non-negative, e.g. with 6 fields index
                        // 0 wraps to 5.
                        val previous = (numberHolder.childCount + index - 1) % numberHolder.childCount
                        val previousTextView = numberHolder.getChildAt(previous) as TextView
                        previousTextView.text = ""
                        previousTextView.requestFocus()
                        // Consuming the event stops the delete from also acting on the newly
                        // focused field.
                        return@setOnKeyListener true
                    }
                }
                return@setOnKeyListener false
            }

        }

        tvResendCode.setOnClickListener {
            // Posting this event first shows the progress view while the new code is requested.
            viewModel.events.setValue(UnusedEvent())
            WalletManager.sendSmsCode(callingCode, phoneNumber)
                    .compose(completableTransformer())
                    .subscribe(ResendAction(viewModel), SendCodeErrorHandler(viewModel))
        }

        lifecycleRegistry.addObserver(ScreenViewTracker("Input phone number OTP", intent.getStringExtra("ENTRY_SCREEN_KEY")))
    }

    private fun submitCode(activity: VerificationCodeActivity, callingCode: String, number: String) {
        // Joins the field texts in child order, so each child of the holder must be an EditText or
        // the cast fails.
        val verificationCode = buildString {
            val holder: LinearLayout = activity.findViewById(R.id.llNumberHolder)
            (0 until holder.childCount)
                    .forEach { append((holder.getChildAt(it) as EditText).text.toString()) }
        }
        // Shows the progress view before the verification call starts.
        viewModel.events.setValue(CodeVerifiedEvent())
        WalletManager.verifySmsCode(callingCode, number, verificationCode)
                .compose(completableTransformer())
                .subscribe(ResendSuccessAction(viewModel), VerifyCodeErrorHandler(viewModel))
    }

    fun onResendSucceeded(activity: VerificationCodeActivity) {
        activity.trackEvent("success", "resend", null)
    }

    fun onSubmitSucceeded(activity: VerificationCodeActivity) {
        activity.trackEvent("success", "submit", null)
        // The caller sees RESULT_OK only on this path; leaving through the home button finishes
        // without setting it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun showError(activity: VerificationCodeActivity, errorMessage: String, action: String, error: LoggableException?) {
        activity.trackEvent("error", action, error)
        AlertDialog.Builder(activity)
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok, DismissClickListener)
                .show()
        // After any error the resend link replaces the progress view, so the user can request a
        // new code.
        applyFlag(activity, resendCodeFlag)
        // A recreated screen gets the resend link again, not the error.
        activity.viewModel.events.setValue(TimerFinishedEvent())
    }

    fun showLoading(activity: VerificationCodeActivity) {
        applyFlag(activity, progressFlag)
    }

    // Passing one flag shows exactly one of the three views, e.g. 4 leaves only the progress bar
    // visible.
    fun applyFlag(activity: VerificationCodeActivity, flag: Int) {
        activity.applyVisibility(flag)
    }

    private fun trackEvent(result: String, action: String, error: LoggableException?) {
        // Every event is logged under one category, with the entry screen from the intent and an
        // optional error.
        WalletManager.getTracker().trackEvent("BBM::INPUT_PHONE_NUMBER_OTP", action, result, intent.getStringExtra("ENTRY_SCREEN_KEY"), null, error)
    }

    // Next empty digit field after startIndex, wrapping around; null when all are filled
    private fun findFirstEmptyInput(activity: VerificationCodeActivity, startIndex: Int): EditText? {
        val holder = activity.findViewById<LinearLayout>(R.id.llNumberHolder)
        // Checks the following childCount - 1 positions, e.g. with 4 fields and startIndex 2 it
        // checks 3, 0 and 1.
        return (1..holder.childCount - 1).map { (startIndex + it) % holder.childCount }
                .map { holder.getChildAt(it) as EditText }
                .find { it.text.isNullOrEmpty() }
    }

    private fun applyVisibility(flag: Int) {
        tvResendDelay.visibility = visibilityFor(flag, resendDelayFlag)
        tvResendCode.visibility = visibilityFor(flag, resendCodeFlag)
        pbLoading.visibility = visibilityFor(flag, progressFlag)
    }

    private fun visibilityFor(inputFlag: Int, flag: Int): Int {
        // A view is visible only when its bit is set in the input, so combined flags such as 3
        // would show two views.
        return if ((inputFlag and flag) == 0) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // A null item gives a null id, which skips the home branch and falls through to the
        // superclass.
        val id = item?.itemId
        when (id) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Intent extra key for the calling code that prefixes the phone number in the title and in
         * both server calls.
         */
        val CALLING_CODE_KEY = "CALLING_CODE_KEY"
    }

    // Bit flags selecting which of the resend delay, resend link and progress views are shown
    private val resendDelayFlag = 1
    private val resendCodeFlag = 2
    private val progressFlag = 4
}
