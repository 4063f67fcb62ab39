/*
 * Shows a static screen with an HTML-formatted terms string under a toolbar titled with the
 * subscription learn-more string.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliWatchedActivity;

public final class GenericTextActivity extends BaliWatchedActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_guidlines);

        TextView linkTxt = (TextView) findViewById(R.id.app_clickable_link);//Link to tackle generic TOS
        // The string resource is parsed as HTML, so its markup is rendered as styled text rather
        // than shown as literal tags.
        linkTxt.setText(Html.fromHtml(getString(R.string.custom_pin_terms_conditions)));

        setupToolbarWithTitle((Toolbar) findViewById(R.id.main_toolbar),
                getResources().getString(R.string.subscription_generic_learn_more));
    }
}
