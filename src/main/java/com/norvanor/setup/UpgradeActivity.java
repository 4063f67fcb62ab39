/*
 * Shows the upgrade-needed screen, whose one button logs the tap and opens the app store through
 * AppStoreLauncher with this activity as context.
 */
package com.norvanor.setup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norvanor.R;
import com.norvanor.log.Logger;
import com.norvanor.util.AppStoreLauncher;

public final class UpgradeActivity extends SetupLauncherActivity {
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_setup2_upgrade_needed);

        Button upgradeButton = (Button) findViewById(R.id.upgrade_button);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logGesture("Upgrade Clicked", UpgradeActivity.class);
                AppStoreLauncher.openStore(UpgradeActivity.this, true);
            }
        });
    }
}
