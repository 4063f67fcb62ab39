/*
 * Carries one channel URI through the life of a channel screen and checks whether the user may
 * still see that channel. The URI is read from the launching intent's "bbm_channel_uri" extra, or
 * else from saved instance state, and it is written back on every state save so a recreated screen
 * keeps it. When access fails, a "channel removed" view is shown rather than the screen being
 * closed.
 */
package com.norvanor.bali.ui.channels;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.util.TriState;

public abstract class ChannelBaseActivity extends BaliChildActivity {
    private String channelUri;

    public ChannelBaseActivity(Class<? extends Activity> vendorLogActivity) {
        super(vendorLogActivity);
    }

    public ChannelBaseActivity() {
    }

    public String getChannelUri() {
        return this.channelUri;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String uri = null;
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            uri = getIntent().getStringExtra("bbm_channel_uri");
        }
        this.channelUri = uri;
        // The intent extra takes priority. The saved value is used only when the extra is missing
        // or empty.
        if (TextUtils.isEmpty(this.channelUri) && savedInstanceState != null) {
            this.channelUri = savedInstanceState.getString("bbm_channel_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("bbm_channel_uri", this.channelUri);
    }

    @Override
    public boolean isAccessAllowed() throws ObservableException {
        // Only an explicit NO denies access. YES or any other state lets the screen stay.
        return Alaskaki.getDataModel().getChannelUri(this.channelUri) != TriState.NO;
    }

    @Override
    public void finishActivity() throws ObservableException {
        View channelRemoved = findViewById(R.id.channel_removed);
        // A missing view or one that is already visible is left alone, so repeated calls change
        // nothing.
        if (channelRemoved != null && channelRemoved.getVisibility() != View.VISIBLE) {
            channelRemoved.setVisibility(View.VISIBLE);
        }
    }
}
