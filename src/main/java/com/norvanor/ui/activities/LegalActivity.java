/*
 * Lists legal pages as tappable rows. Labels from R.array.legal_option_list_label are paired by
 * index with legalUrls, each row carries its URL as its view tag, and one shared click listener
 * opens that URL through BrowserActivity.openLink.
 */
package com.norvanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.norvanor.R;
import com.norvanor.bali.ui.main.base.BaliChildActivity;
import com.norvanor.log.Logger;
import com.norvanor.messages.store.SafeValidator;
import com.norvanor.ui.ToolbarStyler;
import com.norvanor.ui.views.SettingView;

/**
 * Activity for displaying legal information.
 */
public final class LegalActivity extends BaliChildActivity {
    /** The URLs for each link. Must match the list in the resource constant R.array.legal_option_list_label */
    private static final String[] legalUrls = new String[] {
            "http://messenger.example/en/legal/thirdparty.html",
            "http://messenger.example/en/legal/privacy-policy.html",
            "http://messenger.example/en/legal/tos.html"
    };
    /**
     * Filled by getActivityComponent().inject(this) in onCreate and not read elsewhere in this
     * class.
     */
    SafeValidator activityComponent;
    private ToolbarStyler toolbarController = null;

    @Override
    public final void onCreate(final Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        getActivityComponent().inject(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);

        setupToolbarWithTitle(
                toolbar,
                getResources().getString(R.string.legal_activity_title));

        toolbarController = new ToolbarStyler(this, toolbar);
        toolbarController.applyToolbarTheme();

        final String[] legalLabels = getResources().getStringArray(R.array.legal_option_list_label);

        final String [] legalUrls = LegalActivity.legalUrls;
        final LinearLayout container = (LinearLayout) findViewById(R.id.legal_container);
        if (legalLabels != null && legalUrls != null &&
                legalLabels.length > 0 && legalUrls.length > 0){
            // The loop runs over the labels but builds rows only for indices that have a URL. For
            // example, four labels with three URLs give three rows; surplus URLs are ignored.
            final int numActions  = legalLabels.length;
            for (int i = 0; i < numActions; i++) {
                if (i < legalUrls.length){
                    final SettingView item = new SettingView(this);
                    item.setLabel(legalLabels[i]);
                    item.setTag(legalUrls[i]);
                    item.setOnClickListener(linkClickListener);
                    // Inserted at index i, so the rows keep array order and sit before any
                    // children already in the container.
                    container.addView(item, i);
                }
            }
        }
    }

    private final View.OnClickListener linkClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Logger.logGesture("mOnClickListener Clicked", LegalActivity.class);

            // The tag is the URL string set in onCreate, and the label also goes to openLink as
            // its source name.
            if(view != null){
                BrowserActivity.openLink(
                        (String) view.getTag(),
                        LegalActivity.this,
                        "Legal Activity");
            }

        }
    };
}
