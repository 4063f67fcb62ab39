/*
 * Checks that the category details screen reads its category from the core by a long ID and saves
 * a renamed category on back. The first test renames the category after its name has loaded. The
 * second types a new name, lets a member join the category and lays out the member list so that
 * its loader runs, then shows that the update does not replace the typed text. Each test adds
 * category 5 with requestListAdd before opening the screen, and tearDown closes the connection
 * after each test.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.ApiClient;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact category's details, opened from the categories list, show the category's name, and back saves a new name. */
@RunWith(RobolectricTestRunner.class)
public class CategoryDetailsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheCategorysName() throws Exception {
        CoreConnection.connect();
        // The category is in the core before the screen opens, so the screen can find it by ID 5.
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(
                new JSONObject().put("id", "5").put("name", "Crew").put("canDelete", true)), "category"));

        // The intent CategoryListActivity's row click builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailsActivity.class);
        // The ID goes in as the long 5L, while the model is queried with the string "5"; an int
        // extra would not come back from a long lookup.
        intent.putExtra("categoryDetailsActivity_category_id", 5L);
        CategoryDetailsActivity activity = Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.category_name);
        // The name field fills only after the core answers, so the test polls rather than reading
        // it at once.
        CoreConnection.await(() -> "Crew".equals(name.getText().toString()));

        assertEquals("Crew", name.getText().toString());

        // Back saves a changed name.
        name.setText("Deck crew");
        // Back is what triggers the save, and the test then polls the model until the new name
        // shows up there.
        activity.onBackPressed();
        CoreConnection.await(() -> "Deck crew".equals(Alaskaki.getDataModel().getCategory("5").name));
        assertEquals("Deck crew", Alaskaki.getDataModel().getCategory("5").name);
    }

    @Test
    public void aTypedNameOutlivesAMemberArrivingAndIsSavedOnBack() throws Exception {
        CoreConnection.connect();
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(
                new JSONObject().put("id", "5").put("name", "Crew").put("canDelete", true)), "category"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailsActivity.class);
        intent.putExtra("categoryDetailsActivity_category_id", 5L);
        CategoryDetailsActivity activity = Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.category_name);
        CoreConnection.await(() -> "Crew".equals(name.getText().toString()));

        // The new name is typed before the member arrives, which is exactly the case this test
        // covers.
        name.setText("Boat crew");
        // Meanwhile a contact joins the category, as another device of the user may put it there.
        CoreConnection.coreAdds("categoryContents", "5", new JSONObject().put("userUri", "bbmpim://user/id/4b1c2d3e").put("categoryId", "5"));
        TextView members = (TextView) activity.findViewById(R.id.category_member_title);
        // With one member, the title reads the category_members_number string formatted with 1.
        String oneMember = activity.getString(R.string.category_members_number, 1);
        // The members list reads the screen's loader when it is laid out.
        View list = activity.findViewById(R.id.category_member_list);
        // Robolectric does not lay views out on its own, so each poll measures the list and lays
        // it out at 1080 by 1920 so that it reads the loader and updates the member title.
        CoreConnection.await(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return oneMember.equals(members.getText().toString());
        });

        // The typed name is still there after the member update and has not been reset to "Crew".
        assertEquals("Boat crew", name.getText().toString());
        activity.onBackPressed();
        CoreConnection.await(() -> "Boat crew".equals(Alaskaki.getDataModel().getCategory("5").name));
        assertEquals("Boat crew", Alaskaki.getDataModel().getCategory("5").name);
    }
}
