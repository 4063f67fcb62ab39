/*
 * Explains a policy change with a title and a message: the shop-disabled text when the
 * "shop_disabled" extra is true, otherwise protection-mode text for the ProtectedState named by
 * the "protected_state" extra. The toolbar then gets a fixed policy-change title.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.chat.ProtectionUpdate;
import com.norvanor.util.Passphrases;

public class PolicyChangeActivity extends BaliChildActivity
{
    private TextView titleView;
    private TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_change);
        titleView = (TextView) findViewById(R.id.policy_title);
        messageView = (TextView) findViewById(R.id.policy_message);
        if (getIntent().getBooleanExtra("shop_disabled", false)) {
            titleView.setText(getResources().getString(R.string.shop_disabled_title));
            messageView.setText(getResources().getString(R.string.shop_disabled_message));
        } else {
            // Enum valueOf needs an exact constant name, so a null or unknown "protected_state"
            // throws; launchers must set it whenever "shop_disabled" is not true.
            ProtectionUpdate.ProtectedState state = ProtectionUpdate.ProtectedState.valueOf(getIntent().getStringExtra("protected_state"));
            titleView.setText(Passphrases.getProtectionModeTitle(this, state));
            messageView.setText(Passphrases.getProtectionModeMessage(this, state));
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setupToolbarWithTitle(toolbar, getResources().getString(R.string.policy_change_title));
    }
    /**
     * onPause and onResume only defer to the superclass.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
