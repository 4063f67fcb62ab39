/*
 * Builds GrantPageActivity with its extras, clicks the first link span in the terms text, resolves
 * the intent this starts through the package manager, then runs OpenInDanaContainerActivity on
 * that intent. The container finishing, together with the log line from
 * DanaKit.startContainerActivity, shows that the privacy url arrived whole, query string included.
 */
package com.norvanor.wallet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The grant page's privacy policy link (bbmdana://open?url=...) opens the wallet container screen,
 * which hands the page's url to the payment kit.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenInDanaContainerActivityTest {

    @Test
    public void theGrantPagesLinkReachesTheContainerScreenWithItsUrl() {
        // The wallet home, which opens the grant page, has started the wallet through the app's manager.
        ((Alaskaki) RuntimeEnvironment.getApplication()).getAppComponent().getWalletManager();
        Intent grant = new Intent(RuntimeEnvironment.getApplication(), GrantPageActivity.class)
                .putExtra("GRANT_PAGE_TITLE", "Pay with your wallet")
                .putStringArrayListExtra("GRANT_PAGE_PERMISSIONS", new ArrayList<>(Collections.singletonList("Read your balance")))
                .putExtra("GRANT_PAGE_PPURL", "https://wallet.example/privacy?lang=en")
                .putExtra("GRANT_PAGE_TOSURL", "https://wallet.example/terms");
        GrantPageActivity page = Robolectric.buildActivity(GrantPageActivity.class, grant).setup().get();
        TextView terms = (TextView) page.findViewById(R.id.tvTerms);
        // Index 0 is taken as the privacy link, so the privacy policy must stay the first URLSpan
        // in tvTerms; if the order changed, this would click the terms link.
        URLSpan privacy = ((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class)[0];
        privacy.onClick(terms);

        Intent link = shadowOf(page).getNextStartedActivity();
        // The started intent is resolved the way the system would resolve it, so the check proves
        // that the manifest routes the link to the container screen.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertEquals(OpenInDanaContainerActivity.class.getName(), target.activityInfo.name);
        OpenInDanaContainerActivity container = Robolectric.buildActivity(OpenInDanaContainerActivity.class, link).setup().get();

        // The container screen does not stay open after it hands over the url.
        assertTrue(container.isFinishing());
        // startContainerActivity logs a warning under the DanaKit tag that names the url it
        // received; matching the whole string shows the query part survived the trip through the
        // link.
        assertTrue(ShadowLog.getLogsForTag("DanaKit").stream()
                .anyMatch(log -> log.msg.equals("no wallet container for https://wallet.example/privacy?lang=en")));
    }
}
