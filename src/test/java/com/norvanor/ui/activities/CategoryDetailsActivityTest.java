package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(
                new JSONObject().put("id", "5").put("name", "Crew").put("canDelete", true)), "category"));

        // The intent CategoryListActivity's row click builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDetailsActivity.class);
        intent.putExtra("categoryDetailsActivity_category_id", 5L);
        CategoryDetailsActivity activity = Robolectric.buildActivity(CategoryDetailsActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.category_name);
        CoreConnection.await(() -> "Crew".equals(name.getText().toString()));

        assertEquals("Crew", name.getText().toString());

        // Back saves a changed name.
        name.setText("Deck crew");
        activity.onBackPressed();
        CoreConnection.await(() -> "Deck crew".equals(Alaskaki.getDataModel().getCategory("5").name));
        assertEquals("Deck crew", Alaskaki.getDataModel().getCategory("5").name);
    }
}
