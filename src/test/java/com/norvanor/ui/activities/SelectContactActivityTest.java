/*
 * Makes Ann a contact, then opens SelectContactActivity with the channel and post extras a channel
 * post's share action sets. The test waits for Ann's row and taps the first row. The picker must
 * finish with RESULT_OK and a result list holding exactly Ann's uri.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The contact picker, opened as a channel post's share action opens it, lists the contacts and hands back the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheContactsAndReturnsTheTappedOne() throws Exception {
        CoreConnection.connect();
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));

        // The intent ChannelUtil builds to share a channel post with a contact.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactActivity.class);
        // The extra keys carry the ViewSubscribedChannelActivity class path as prefix; no channel
        // or post with these ids is created in this test.
        intent.putExtra("com.norvanor.ui.activities.ViewSubscribedChannelActivity.channel_id", "bbmpim://channel/c1");
        intent.putExtra("com.norvanor.ui.activities.ViewSubscribedChannelActivity.post_id", "0000000001");
        SelectContactActivity activity = Robolectric.buildActivity(SelectContactActivity.class, intent).setup().get();
        ListView contacts = (ListView) activity.findViewById(R.id.startchat_target_list);
        // Ann's row appears only once the invitation has reached the model, so the list is
        // awaited.
        CoreConnection.await(() -> GroupScreens.shownTexts(contacts).contains("Ann Berg"));
        assertTrue(GroupScreens.shownTexts(contacts).contains("Ann Berg"));

        // Ann is the only contact created, so row 0 is taken to be hers.
        contacts.performItemClick(contacts.getChildAt(0), 0, contacts.getItemIdAtPosition(0));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result comes back under a different key from the extras sent, as a list holding the
        // lower-cased uri.
        assertEquals(Collections.singletonList("bbmpim://user/id/2a7f3c11"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("com.norvanor.selectedcontactsuris"));
    }
}
