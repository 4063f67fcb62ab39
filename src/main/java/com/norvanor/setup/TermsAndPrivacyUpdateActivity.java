/*
 * Shows the updated terms and privacy message as HTML with tappable links. Continue marks the
 * update accepted in the setup config and opens the nested setup activity, while Back leaves
 * through exitActivity.
 */
package com.norvanor.setup;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.norvanor.Alaskaki;
import com.norvanor.PreferenceStore;
import com.norvanor.R;
import com.norvanor.util.LinkifyHelper;
import com.norvanor.util.StringUtils;

@Deprecated
public class TermsAndPrivacyUpdateActivity extends SetupLauncherActivity {

    @BindView(R.id.terms_and_privacy_update_message_textview)
    protected TextView mNewTermsTxt;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy_update);
        ButterKnife.bind(this);
        // The HTML becomes styled text first, the link movement method makes its spans respond to
        // taps, and the URL spans are then rewritten by LinkifyHelper on the text already set, so
        // this order has to hold.
        mNewTermsTxt.setText(StringUtils.fromHtml(getString(R.string.terms_and_privacy_update_message)));
        mNewTermsTxt.setMovementMethod(LinkMovementMethod.getInstance());
        LinkifyHelper.replaceUrlSpans(mNewTermsTxt);
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @OnClick(R.id.terms_and_privacy_update_continue_button)
    public void onContinueButtonClicked() {
        Alaskaki.getSetupConfig();
        Alaskaki.getSetupConfig().markTermsAndPrivacyUpdateAccepted();
        launchNestedActivity();
    }

}
