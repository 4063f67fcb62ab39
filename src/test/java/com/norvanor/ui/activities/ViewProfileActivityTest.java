/*
 * Exercises the profile screen under Robolectric against a core connection. The test sets a
 * display name through the data model and waits for it on the self user. It then builds the screen
 * and checks the name and the default status. Finally it sends a personal message from the input
 * bar and waits for the model to reflect it.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The own profile, opened as the main screen's menu opens it, shows the user and saves a new status message. */
@RunWith(RobolectricTestRunner.class)
public class ViewProfileActivityTest {

    @After
    public void tearDown() {
        // Closes the connection the test opened with connect, so each test starts from its own
        // connection.
        CoreConnection.close();
    }

    @Test
    public void showsTheLocalUsersNameAndStatusAndSavesAnEditedStatusMessage() throws Exception {
        // Gives every media data source a 1000 ms duration and no preparation delay, so a
        // MediaPlayer the screen may create can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.setDisplayName("Mara Lind");
        // The name is awaited on the model before the screen is built, so the screen is created
        // after the new name has arrived.
        CoreConnection.await(() -> "Mara Lind".equals(model.getSelfUser().displayName));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewProfileActivity.class);
        ViewProfileActivity activity = Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();
        android.view.View root = activity.getWindow().getDecorView();
        // The name is searched for anywhere in the decor view tree, using another test class's
        // helper, rather than in one view by id.
        CoreConnection.await(() -> PrivateConversationActivityTest.holdsText(root, "Mara Lind"));
        assertTrue(PrivateConversationActivityTest.holdsText(root, "Mara Lind"));
        assertEquals(activity.getString(R.string.main_status_available),
                ((TextView) activity.findViewById(R.id.status_text)).getText().toString());

        TextView input = (TextView) activity.findViewById(R.id.personal_status_bar_input_text);
        input.setText("Out sailing");
        activity.findViewById(R.id.personal_status_bar_send_button).performClick();

        // Sending goes through the core, so the new personal message is awaited on the self user;
        // the input bar is then expected to be empty.
        CoreConnection.await(() -> "Out sailing".equals(model.getSelfUser().personalMessage));
        assertEquals("Out sailing", model.getSelfUser().personalMessage);
        assertEquals("", input.getText().toString());
    }
}
