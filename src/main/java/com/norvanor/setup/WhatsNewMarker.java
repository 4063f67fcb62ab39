/*
 * Monitor that, for a new install, clears new_install and stores whats_new_version 7 in default
 * shared preferences once the active setup screen is the main UI.
 */
package com.norvanor.setup;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;

public final class WhatsNewMarker {

    Alaskaki application;
    PreferenceStore appPreferences;

    public WhatsNewMarker(Alaskaki application) {
        this.application = application;
        this.appPreferences = Alaskaki.getSetupConfig();
    }

    public ObservableMonitor markerUpdater = new ObservableMonitor() {
        @Override
        protected void evaluate() throws ObservableException {
            // Nothing is written until the setup config reports a new install and the active
            // screen's state is STATE_MAIN_UI.
            if (Alaskaki.getSetupConfig().isNewInstall()) {
                SetupManager.ScreenState screenState = application.getSetupState().activeScreenSource.get();

                // If the UI is ready and we're not waiting on any UI
                if (SetupScreenState.STATE_MAIN_UI == screenState.state) {
                    SharedPreferences preferences = PreferenceManager
                            .getDefaultSharedPreferences(application.getApplicationContext());

                    final SharedPreferences.Editor edit = preferences.edit();
                    edit.putBoolean("new_install", false);
                    edit.putInt("whats_new_version", 7);

                    // apply updates the in-memory values at once but writes to disk in the
                    // background.
                    edit.apply();
                }
            }
        }
    };
}
