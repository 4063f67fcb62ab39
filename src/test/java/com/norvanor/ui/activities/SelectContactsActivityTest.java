/*
 * Makes Ann and Bo contacts and waits for both chats, then opens SelectContactsActivity with Ann
 * already given as a member. The test finds Bo's row among the RecyclerView's attached children,
 * taps it and confirms through the menu. The result list must hold Ann's uri then Bo's, in that
 * order, with RESULT_OK.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The members picker, opened as a category's "edit members" opens it, adds a tapped contact to the given members. */
@RunWith(RobolectricTestRunner.class)
public class SelectContactsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void aTappedContactJoinsTheGivenMembers() throws Exception {
        CoreConnection.connect();
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));
        Alaskaki.getDataModel().sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C22").displayName("Bo Lind"));
        // The contacts are known, as on the main screen's contact list the category screen is opened from.
        CoreConnection.await(() -> Alaskaki.getDataModel().getChatList(false).get().size() == 2);

        // The intent CategoryDetailsActivity.onEditMembersClicked builds for a category with one member.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectContactsActivity.class);
        // The given members are passed as an ArrayList of uris, here only Ann's.
        intent.putExtra("com.norvanor.selectedcontactsurisextra", new ArrayList<>(Collections.singletonList("bbmpim://user/id/2a7f3c11")));
        SelectContactsActivity activity = Robolectric.buildActivity(SelectContactsActivity.class, intent).setup().get();
        RecyclerView contacts = (RecyclerView) activity.findViewById(R.id.contact_recyclerview);
        // Rows fill in after the screen opens, so Bo's name is awaited before the children are
        // scanned.
        CoreConnection.await(() -> GroupScreens.shownTexts(contacts).contains("Bo Lind"));
        View bo = null;
        // Only attached children are scanned; if Bo's row is not among them, bo stays null and the
        // click below throws.
        for (int i = 0; i < contacts.getChildCount(); i++) {
            if (GroupScreens.shownTexts(contacts.getChildAt(i)).contains("Bo Lind")) {
                bo = contacts.getChildAt(i);
            }
        }

        // Tapping the row marks Bo as selected; the confirm menu item then returns the selection.
        bo.performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.select_contacts_confirm));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result keeps the given member first and appends the tapped one: "...2a7f3c11" then
        // "...2a7f3c22".
        assertEquals(Arrays.asList("bbmpim://user/id/2a7f3c11", "bbmpim://user/id/2a7f3c22"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("com.norvanor.selectedcontactsuris"));
    }
}
