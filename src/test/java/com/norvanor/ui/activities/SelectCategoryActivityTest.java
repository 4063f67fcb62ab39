/*
 * Makes Ann a contact and adds a deletable category "Crew" with id "5", then opens
 * SelectCategoryActivity with Ann's uri in "user_uri_list". The test waits until the list shows
 * the row text that select_category_with_count gives for Crew with 0 contacts. It then finds
 * Crew's position by category id and clicks it. The screen must finish, and category "5" must gain
 * Ann as its only member.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.CategoryContact;
import com.norvanor.chat.ContactCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The category picker, opened as the contacts list's "move to category" opens it, lists the categories and moves the contacts into the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class SelectCategoryActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheCategoriesAndMovesTheContactIntoTheTappedOne() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.sendRequest(new ApiClient.Requests.ContactInvitation().pin("2A7F3C11").displayName("Ann Berg"));
        model.sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(
                new JSONObject().put("id", "5").put("name", "Crew").put("canDelete", true)), "category"));
        // Ann's uri is the lower-cased pin sent in the invitation above.
        String ann = "bbmpim://user/id/2a7f3c11";

        // The intent ContactsFragment.moveToCategory builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCategoryActivity.class);
        intent.putStringArrayListExtra("user_uri_list", new ArrayList<>(Collections.singletonList(ann)));
        SelectCategoryActivity activity = Robolectric.buildActivity(SelectCategoryActivity.class, intent).setup().get();
        ListView categories = (ListView) activity.findViewById(R.id.categories_list);
        // The expected row formats "Crew" with a count of 0, so the text only matches while the
        // category is still empty.
        String crewRow = activity.getString(R.string.select_category_with_count, "Crew", 0);
        CoreConnection.await(() -> GroupScreens.shownTexts(categories).contains(crewRow));
        assertTrue(GroupScreens.shownTexts(categories).contains(crewRow));

        // The loop keeps the last position whose item id is "5"; crew stays -1 if none matches,
        // and the click below would then get no row.
        int crew = -1;
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if ("5".equals(((ContactCategory) categories.getAdapter().getItem(i)).id)) {
                crew = i;
            }
        }
        // getChildAt takes a visible child index, which equals the adapter position here because
        // the list has not scrolled; the same number serves as position and id.
        categories.performItemClick(categories.getChildAt(crew), crew, crew);
        assertTrue(activity.isFinishing());
        // The move reaches the category after the screen has finished, so its contents are
        // awaited.
        CoreConnection.await(() -> model.observeCategoryContents("5").get().size() == 1);
        assertEquals(ann, model.observeCategoryContents("5").get().get(0).userUri);
    }
}
