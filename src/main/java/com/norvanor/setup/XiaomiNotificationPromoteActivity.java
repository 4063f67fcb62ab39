/*
 * Setup screen that points the user to notification settings and then moves on in the setup flow.
 * Both the continue button and the ignore text call launchNestedActivity; the ignore path first
 * saves the "don't_show_xiaomi_splash_screen" flag as true. Every resume stores the current time
 * under a timestamp key. The subtitle's help link comes from a remote config value formatted into
 * a string resource.
 */
package com.norvanor.setup;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;
import com.norvanor.coreconfig.RemoteConfig;
import com.norvanor.util.UiUtils;

public class XiaomiNotificationPromoteActivity extends SetupLauncherActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setup_notification_promote_xiaomi);

        final Button continueButton = (Button) findViewById(R.id.xiaomi_notificaion_continue_botton);

        continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                launchNestedActivity();
            }
        });

        // setAllCaps(false) is applied only on Lollipop and later.
        if (UiUtils.isLollipopOrLater())
        {
            continueButton.setAllCaps(false);
        }

        final TextView subtitleTextView = (TextView) findViewById(R.id.notification_promote_subtitle);

        // The remote URL is formatted into the resource string before Html.fromHtml parses it, so
        // it becomes part of the link markup in the subtitle.
        subtitleTextView.setText(Html.fromHtml(getString(R.string.notification_xiaomi_subtitle, RemoteConfig.getInstance().getString("xiaomi_notification_help_url"))));

        //ensures links are clickable
        subtitleTextView.setLinksClickable(true);
        subtitleTextView.setMovementMethod(LinkMovementMethod.getInstance());

        final TextView ignoreNotificationTextView = (TextView) findViewById(R.id.xiaomi_notificaion_ignore_text);

        ignoreNotificationTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final SharedPreferences settings = Alaskaki.getDefaultPreferences();
                // apply() saves asynchronously, and the flag is queued before the next activity is
                // launched.
                settings.edit().putBoolean("don't_show_xiaomi_splash_screen", true).apply();

                launchNestedActivity();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //set the timestamp of the notification setting prompt

        final SharedPreferences settings = Alaskaki.getDefaultPreferences();

        // Overwritten on every resume, so the stored time is the latest visit, not the first.
        settings.edit().putLong("notify_notification_setting_timestamp_xiaomi", System.currentTimeMillis()).apply();
    }
}
