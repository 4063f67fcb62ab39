/*
 * One test adds a saved status with id 7 to the core's status list, opens UpdateStatusActivity,
 * and checks that its list shows that status. Clicking the row and then the toolbar's positive
 * button should set the global statusMessageId to the picked status. The test reads that global
 * back from the data model by its id field.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The status list, opened as the own profile's status edit button opens it, shows the saved statuses and makes the picked one active. */
@RunWith(RobolectricTestRunner.class)
public class UpdateStatusActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheSavedStatusesAndDoneMakesThePickedOneActive() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        // requestListAdd with list type "status" adds one entry; its text and its id 7 are the
        // values read back later.
        model.sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(
                new JSONObject().put("status", "Out sailing").put("showBusy", false).put("id", 7)), "status"));

        // The intent ViewProfileActivity's status edit button builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateStatusActivity.class);
        UpdateStatusActivity activity = Robolectric.buildActivity(UpdateStatusActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.change_status_list);
        // A count of 1 means the single saved status has reached the adapter.
        CoreConnection.await(() -> list.getAdapter().getCount() == 1);
        // getView with a null convertView inflates a fresh row, which is also the view handed to
        // performItemClick below.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Out sailing", ((android.widget.TextView) row.findViewById(R.id.list_change_status_edit)).getText().toString());

        // Position 0 and row id 0 pick the only row before the positive button is pressed.
        list.performItemClick(row, 0, 0);
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        // optLong gives 0 when the id field is absent, so this condition stays false until the
        // global names status 7.
        CoreConnection.await(() -> model.getGlobal("statusMessageId").getValue().optLong("id") == 7);
        assertEquals(7, model.getGlobal("statusMessageId").getValue().optLong("id"));
    }
}
