/*
 * Setup screen for the device switch step. Its two footer buttons either clear all data or send a
 * device-switch request through the data model. A monitor started on resume and stopped on pause
 * leaves this screen as soon as the active setup screen state is no longer STATE_DEVICE_SWITCH.
 */
package com.norvanor.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableMonitor;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.diagnostics.EventTracker.EventProperty;

public final class DeviceSwitchActivity extends SetupLauncherActivity {
    private BbmdsModel navigator;
    private SetupManager switchViewModel;
    private ObservableMonitor stateWatcher = new ObservableMonitor((byte) 0) {
        @Override
        protected final void evaluate() {
            // Reads the active screen source on each evaluation; any state other than
            // STATE_DEVICE_SWITCH, whatever caused it, replaces this activity.
            if (DeviceSwitchActivity.this.switchViewModel.activeScreenSource.get().state != SetupScreenState.STATE_DEVICE_SWITCH) {
                DeviceSwitchActivity.this.replaceWithActivity();
            }
        }
    };

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.navigator = Alaskaki.getDataModel();
        this.switchViewModel = Alaskaki.getInstance().getSetupState();
        setTitle(R.string.sign_in_to_bbm);
        setContentView(R.layout.activity_setup2_switch_devices);
        ((Button) findViewById(R.id.setup_footer_button_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Alaskaki.getEventTracker().trackDeviceSwitchLeftClick();
                DeviceSwitchActivity.this.switchViewModel.clearAllData(true);
            }
        });
        ((Button) findViewById(R.id.setup_footer_button_right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Alaskaki.getEventTracker().trackDeviceSwitchRightClick();
                // Sends the setup request with an empty string argument; this screen changes only
                // when the watched state moves off STATE_DEVICE_SWITCH.
                DeviceSwitchActivity.this.navigator.sendRequest(BbmdsModel.DefaultModel.setupDeviceSwitch(""));
            }
        });
    }

    @Override
    protected final void onPause() {
        Alaskaki.getEventTracker().stopActivityTimer(EventProperty.TimeInDeviceSwitch);
        super.onPause();
        // Stopped here and started again in onResume, pairing with the time-in-screen timer calls.
        this.stateWatcher.stop();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        Alaskaki.getEventTracker().startActivityTimer(EventProperty.TimeInDeviceSwitch);
        this.stateWatcher.start();
    }
}
