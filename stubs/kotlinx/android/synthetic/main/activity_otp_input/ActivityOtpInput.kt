// Stand-in for kotlinx.android.synthetic (a removed Kotlin compiler plugin): the view properties of
// layout activity_otp_input that VerificationCodeActivity uses, written by hand; each looks its view
// up by id, as the plugin's generated code did.
package kotlinx.android.synthetic.main.activity_otp_input

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.norvanor.R

val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)!!

val Activity.tvVerificationTitle: TextView
    get() = findViewById<TextView>(R.id.tvVerificationTitle)!!

val Activity.llNumberHolder: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llNumberHolder)!!

val Activity.tvResendDelay: TextView
    get() = findViewById<TextView>(R.id.tvResendDelay)!!

val Activity.tvResendCode: TextView
    get() = findViewById<TextView>(R.id.tvResendCode)!!

val Activity.pbLoading: ProgressBar
    get() = findViewById<ProgressBar>(R.id.pbLoading)!!
