// Stand-in for kotlinx.android.synthetic (a removed Kotlin compiler plugin): the view properties of
// layout activity_grant_layout that GrantPageActivity uses, written by hand; each looks its view up
// by id, as the plugin's generated code did.
package kotlinx.android.synthetic.main.activity_grant_layout

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.norvanor.R

val Activity.toolbar: Toolbar
    get() = findViewById<Toolbar>(R.id.toolbar)!!

val Activity.ivIcon: ImageView
    get() = findViewById<ImageView>(R.id.ivIcon)!!

val Activity.grantTitle: TextView
    get() = findViewById<TextView>(R.id.grantTitle)!!

val Activity.permissionsHolder: LinearLayout
    get() = findViewById<LinearLayout>(R.id.permissionsHolder)!!

val Activity.tvTerms: TextView
    get() = findViewById<TextView>(R.id.tvTerms)!!

val Activity.btnGrant: Button
    get() = findViewById<Button>(R.id.btnGrant)!!

val Activity.pbGrantLoading: ProgressBar
    get() = findViewById<ProgressBar>(R.id.pbGrantLoading)!!
