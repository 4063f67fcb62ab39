/*
 * Guides the user through turning on notifications during setup with up to two numbered step
 * lists: one for the setting read from Alaskaki.getSetupConfig() and one for the system setting
 * read from PreferenceStore. Each onResume stores a timestamp, checks both settings and rebuilds
 * only the lists still needed. When both settings are off, each list gets a header row first. When
 * both are already on, it moves straight to the next activity. StepAdapter draws each list, hiding
 * the number on header rows and numbering the rest, and the continue button can advance at any
 * time.
 */
package com.norvanor.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.ui.views.BadgeTextView;
import com.norvanor.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class NotificationPromoteActivity extends SetupLauncherActivity {
    /**
     * Header texts. StepAdapter compares each row's text with these two to decide whether the row
     * is an unnumbered header, so onCreate must load them before any adapter draws.
     */
    private String enableStep1Text;
    private String enableStep2Text;
    /**
     * Rebuilt on every onResume; null means the list is not needed, and its view is then hidden.
     */
    private List<String> bbmSteps;
    private List<String> osSteps;

    @BindView(R.id.notification_enable_bbm_notification_steps_list)
    public ListView mBBMNotificationStepsListView;
    @BindView(R.id.notification_enable_os_notification_steps_list)
    ListView mOSNotificationStepsListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_notification_promote);
        ButterKnife.bind(this);
        this.enableStep1Text = getString(R.string.notification_enable_step1);
        this.enableStep2Text = getString(R.string.notification_enable_step2);
        Button continueButton = (Button) findViewById(R.id.notification_enable_promote_continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                NotificationPromoteActivity.this.launchNestedActivity();
            }
        });
        if (UiUtils.isLollipopOrLater()) {
            continueButton.setAllCaps(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fills bbmSteps with three setting steps, with the step-1 header first when fullSteps is
     * true, giving three or four rows. It always creates an ArrayList, which the cast in
     * StepAdapter's constructor relies on.
     */
    private void loadBbmSteps(boolean fullSteps) {
        this.bbmSteps = new ArrayList();
        if (fullSteps) {
            this.bbmSteps.add(this.enableStep1Text);
        }
        this.bbmSteps.add(getString(R.string.notification_enable_promote_subtitle_bbm_setting1));
        this.bbmSteps.add(getString(R.string.notification_enable_promote_subtitle_bbm_setting2));
        this.bbmSteps.add(getString(R.string.notification_enable_promote_subtitle_bbm_setting3));
    }

    /**
     * Same as loadBbmSteps for the system list: four setting steps, with the step-2 header first
     * when fullSteps is true, giving four or five rows.
     */
    private void loadOsSteps(boolean fullSteps) {
        this.osSteps = new ArrayList();
        if (fullSteps) {
            this.osSteps.add(this.enableStep2Text);
        }
        this.osSteps.add(getString(R.string.notification_enable_promote_subtitle_system_setting1));
        this.osSteps.add(getString(R.string.notification_enable_promote_subtitle_system_setting2));
        this.osSteps.add(getString(R.string.notification_enable_promote_subtitle_system_setting3));
        this.osSteps.add(getString(R.string.notification_enable_promote_subtitle_system_setting4));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records when this screen was last shown; apply writes the value in the background.
        Alaskaki.getDefaultPreferences().edit().putLong("notify_notification_setting_timestamp", System.currentTimeMillis()).apply();
        Alaskaki.getSetupConfig();
        // Cleared so that a list built on an earlier resume disappears once its setting has been
        // turned on.
        this.bbmSteps = null;
        this.osSteps = null;
        // Both settings off: both lists with headers. Only the setup-config setting off: its list
        // without a header. Only the system setting off: its list without a header. Both on: setup
        // moves on, and both lists stay null and are hidden below.
        if (!PreferenceStore.areSystemNotificationsEnabled() && !Alaskaki.getSetupConfig().isNotificationsEnabled()) {
            loadBbmSteps(true);
            loadOsSteps(true);
        } else if (!Alaskaki.getSetupConfig().isNotificationsEnabled()) {
            loadBbmSteps(false);
        } else {
            Alaskaki.getSetupConfig();
            if (!PreferenceStore.areSystemNotificationsEnabled()) {
                loadOsSteps(false);
            } else {
                launchNestedActivity();
            }
        }
        // A null or empty list hides its ListView entirely.
        if (this.osSteps != null && !this.osSteps.isEmpty()) {
            this.mOSNotificationStepsListView.setVisibility(View.VISIBLE);
            this.mOSNotificationStepsListView.setAdapter(new StepAdapter(this, this.osSteps));
        } else {
            this.mOSNotificationStepsListView.setVisibility(View.GONE);
        }
        if (this.bbmSteps != null && !this.bbmSteps.isEmpty()) {
            this.mBBMNotificationStepsListView.setVisibility(View.VISIBLE);
            this.mBBMNotificationStepsListView.setAdapter(new StepAdapter(this, this.bbmSteps));
        } else {
            this.mBBMNotificationStepsListView.setVisibility(View.GONE);
        }
    }

    /**
     * Numbers the rows of one step list. The list passed in must be an ArrayList, as the load
     * methods make it, or the cast in the constructor fails.
     */
    private final class StepAdapter extends ArrayAdapter<String> {
        private boolean headerShown = false;
        private ArrayList<String> items;

        StepAdapter(Context context, List<String> steps) {
            super(context, R.layout.notification_enable_step_item, R.id.notification_step_text, steps);
            this.items = (ArrayList) steps;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView tvNotifyText = (TextView) view.findViewById(R.id.notification_step_text);
            String notifyMsg = this.items.get(position);
            tvNotifyText.setText(notifyMsg);
            BadgeTextView tvNotifyNumber = (BadgeTextView) view.findViewById(R.id.notification_step_number);
            // A row whose text matches either header gets no number and centred text, and it sets
            // headerShown so later rows number from the row after it. With a header: position 0 is
            // the header and positions 1 to 3 show 1 to 3. Without a header: positions 0 to 2 show
            // 1 to 3 through position + 1.
            if (notifyMsg.equals(NotificationPromoteActivity.this.enableStep1Text) || notifyMsg.equals(NotificationPromoteActivity.this.enableStep2Text)) {
                tvNotifyNumber.setVisibility(View.GONE);
                tvNotifyText.setGravity(Gravity.CENTER);
                this.headerShown = true;
            } else {
                tvNotifyNumber.setText(UiUtils.formatNumber(this.headerShown ? position : position + 1).toString());
                tvNotifyNumber.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
