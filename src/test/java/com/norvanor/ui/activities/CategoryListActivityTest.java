/*
 * Opens the category list after adding one category to the core, then checks that the adapter
 * holds two rows and that row 1 carries the added category's name. Row 0 holds the default
 * category, so added categories start at position 1.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

/** The contact categories screen lists the categories the core keeps, after the default one. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void listsTheCategories() throws Exception {
        CoreConnection.connect();
        Alaskaki.getDataModel().sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(
                new JSONObject().put("id", "5").put("name", "Crew").put("canDelete", true)), "category"));

        // Nothing in the app starts this screen; opened as its manifest entry allows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class);
        CategoryListActivity activity = Robolectric.buildActivity(CategoryListActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.categories_list);
        // The adapter fills once the core answers; a count of exactly 2 means the default row plus
        // category 5.
        CoreConnection.await(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        // The row is created and bound by hand because it may not be laid out in the test, and the
        // view type is taken from position 1 so the matching layout is used.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("Crew", ((TextView) row.itemView.findViewById(R.id.category_name)).getText().toString());
    }
}
