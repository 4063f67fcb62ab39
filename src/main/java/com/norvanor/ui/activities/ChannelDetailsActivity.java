package com.norvanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.norvanor.R;
import com.norvanor.bali.ui.channels.ChannelBaseActivity;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.fragments.ChannelDetailsFragment;

/**
 * The profile of a channel: shows ChannelDetailsFragment for the channel the Intent names under
 * "bbm_channel_uri" (read by ChannelBaseActivity).
 */
public class ChannelDetailsActivity extends ChannelBaseActivity {
    // Filled in by getActivityComponent().inject(this).
    SafeValidator chatManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_details);
        getActivityComponent().inject(this);
        setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar), getString(R.string.channel_profile));
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            final ChannelDetailsFragment fragment = new ChannelDetailsFragment();
            fragment.setChannelUri(getChannelUri());
            getSupportFragmentManager().beginTransaction().add(R.id.channel_details_container, fragment).commit();
        }
    }
}
