/*
 * Shows a title and message describing one of four protection states. onCreate draws the state
 * parsed from the "initializeProtectedState" intent extra. While the activity is resumed,
 * stateWatcher reads the data model's protectionState. When that value is non-NULL and differs
 * from the state shown, it calls Passphrases.notifyProtectionChanged and redraws. currentState
 * links the two paths, so a watcher pass that sees the state already shown does nothing.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.BbmdsModel.ProtectionState;
import com.norvanor.util.Passphrases;

public class ProtectedStateActivity extends BaliChildActivity {
    private ProtectionState currentState;
    private final BbmdsModel session = Alaskaki.getDataModel();
    private final ObservableMonitor stateWatcher = new ObservableMonitor((byte) 0) {
        public final void evaluate() throws ObservableException {
            Alaskaki.getAppModel();
            ProtectionState newState = Alaskaki.getDataModel().protectionState.get();
            // Example: if PROTECTED_ENABLED is shown and the model reports PROTECTED_ENABLED,
            // nothing happens. If the model reports PROTECTED_DISABLED, the notification fires and
            // the screen redraws. A NULL state leaves the screen as it is.
            if (newState != ProtectionState.NULL && ProtectedStateActivity.this.currentState != newState) {
                Passphrases.notifyProtectionChanged();
                ProtectedStateActivity.this.showState(newState);
            }
        }
    };
    private TextView titleView;
    private TextView messageView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protected_state);
        this.titleView = (TextView) findViewById(R.id.protected_title);
        this.messageView = (TextView) findViewById(R.id.protected_message);
        showState(ProtectionState.fromString(getIntent().getStringExtra("initializeProtectedState")));
    }

    /**
     * currentState is updated before the switch, so a state without a case is still recorded while
     * the views stay unchanged. The plus states use the same string for the toolbar and the title;
     * the plain protected states use a separate header string for the toolbar.
     */
    private void showState(ProtectionState state) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        this.currentState = state;
        switch (state) {
            case PROTECTED_PLUS_DISABLED:
                setupToolbarWithTitle(toolbar, getResources().getString(R.string.protected_preferred_mode_disabled_title));
                this.titleView.setText(getString(R.string.protected_preferred_mode_disabled_title));
                this.messageView.setText(getString(R.string.protected_preferred_mode_disabled_message));
                break;
            case PROTECTED_PLUS_ENABLED:
                setupToolbarWithTitle(toolbar, getResources().getString(R.string.protected_preferred_mode_enabled_title));
                this.titleView.setText(getString(R.string.protected_preferred_mode_enabled_title));
                this.messageView.setText(getString(R.string.protected_preferred_mode_enabled_message));
                break;
            case PROTECTED_DISABLED:
                setupToolbarWithTitle(toolbar, getResources().getString(R.string.protected_mode_disabled_header));
                this.titleView.setText(getString(R.string.protected_mode_disabled_title));
                this.messageView.setText(getString(R.string.protected_mode_disabled_message));
                break;
            case PROTECTED_ENABLED:
                setupToolbarWithTitle(toolbar, getResources().getString(R.string.protected_mode_enabled_header));
                this.titleView.setText(getString(R.string.protected_mode_enabled_title));
                this.messageView.setText(getString(R.string.protected_mode_enabled_message));
                break;
            default:
                break;
        }
    }

    public void onResume() {
        // The watcher runs only while resumed: it starts before super.onResume and stops after
        // super.onPause.
        this.stateWatcher.start();
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        this.stateWatcher.stop();
    }
}
