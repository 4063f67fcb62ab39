/*
 * Shows the desktop logout screen and closes it in two ways: when the user taps logout, which
 * first records the stop in DesktopState.stoppedState, or when a tracked observable reports that
 * the desktop session is no longer active. The subscription is created in onCreate and disposed in
 * onDestroy, so it lasts only as long as the activity.
 */
package com.norvanor.desktop

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import com.norvanor.R
import com.norvanor.async2.TrackedObservables
import com.norvanor.ui.ToolbarStyler
import io.reactivex.disposables.Disposable

class BBMDesktopBarcodeLogoutActivity : AppCompatActivity() {
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bbmdesktop_barcode_logout)
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)!!
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.bbm_desktop_logout_toolbar_title)
        ToolbarStyler(this, findViewById<Toolbar>(R.id.main_toolbar)!!).applyToolbarTheme()

        val logoutButton = findViewById<Button>(R.id.logout)!!
        logoutButton.setOnClickListener { view ->
            if (view != null) {
                // Records the stop in shared DesktopState before the screen closes.
                DesktopState.stoppedState.setValue(true)
                finish()
            }
        }

        // Listen to BBMD logout and context finish when disconnects.
        disposable = TrackedObservables.fromTracked {
            // Only false values pass the filter. The isFinishing check means a second false
            // emission, or one that arrives after a logout tap has already called finish, does
            // nothing more.
            DesktopState.isSessionActive()
        }.filter { startedState -> !startedState }
            .subscribe({ if (!isFinishing) finish()
            }, { e -> Log.e("BBMD", "failed to listen to BBMD State : " + e.message) })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
        }
        // Every menu item is reported as handled, not only the up arrow.
        return true
    }

    override fun onDestroy() {
        // Disposing here stops the session observer from calling finish on a destroyed activity.
        disposable?.dispose()
        super.onDestroy()
    }
}
