/*
 * Hosts the report composer: it inflates a layout that has a fragment container and puts a
 * ComposeReportFragment into it.
 */
package com.norvanor.reports.ui;

import android.os.Bundle;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;

public class ComposeReportActivity extends BaliWatchedActivity {
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_compose_report);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation and two composers never stack.
        if (getSupportFragmentManager().findFragmentById(R.id.container_fragment) == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, new ComposeReportFragment()).commit();
        }
    }
}
