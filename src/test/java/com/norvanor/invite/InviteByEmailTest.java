/*
 * Checks that InviteHelper.inviteByEmail, called with a signed-in MainActivity, starts a chooser
 * around a SENDTO intent with a mailto data uri. Its subject must name the user, and its body must
 * hold an invite link built from the user's upper-case PIN and a 32-character lowercase hex code.
 */
package com.norvanor.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Inviting by email: the core makes an invite and the mail the app opens carries its link. */
@RunWith(RobolectricTestRunner.class)
public class InviteByEmailTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void emailInviteOpensAMailWithTheCoresInviteLink() {
        // The subject and link are compared against the self user's display name and first PIN,
        // both read from the data model below.
        CoreConnection.connectSignedIn();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fromStartup", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();

        // What the main screen's invite menu does for its email item.
        InviteHelper.inviteByEmail(main);
        // nextStarted gives the next activity intent the screen started; the mail intent itself
        // travels inside the chooser as its EXTRA_INTENT.
        Intent chooser = CoreConnection.nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        String self = Alaskaki.getDataModel().getSelfUser().displayName;
        assertEquals(main.getString(R.string.invite_activity_mail_subject, self), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String pin = Alaskaki.getDataModel().getSelfUser().pins.get(0).toUpperCase();
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The (?s) flag lets .* cross line breaks, so the link may sit anywhere in a multi-line
        // body; the whole text is passed as the failure message.
        assertTrue(text, text.matches("(?s).*www\\.invite\\.example/" + pin + "\\?invite=[0-9a-f]{32}.*"));
    }
}
