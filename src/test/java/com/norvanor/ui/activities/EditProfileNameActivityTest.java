package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.bali.ui.toolbar.ButtonToolbar;
import com.norvanor.chat.BbmdsModel;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The name editor, opened as the own profile's edit button opens it, shows the user's name and saves a new one. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileNameActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsTheOwnNameAndSavesTheEditedName() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.setDisplayName("Mara Lind");
        CoreConnection.await(() -> "Mara Lind".equals(model.getSelfUser().displayName));

        // The intent ViewProfileActivity's description edit button builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileNameActivity.class);
        intent.putExtra("user_uri", model.getLocalUri());
        EditProfileNameActivity activity = Robolectric.buildActivity(EditProfileNameActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.profile_display_name);
        // The screen's loader folds changes over a second of the main looper's clock.
        CoreConnection.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Mara Lind".equals(name.getText().toString());
        });
        assertEquals("Mara Lind", name.getText().toString());

        name.setText("Mara Lindqvist");
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        CoreConnection.await(() -> "Mara Lindqvist".equals(model.getSelfUser().displayName));
        assertEquals("Mara Lindqvist", model.getSelfUser().displayName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mypinTypedAfterTwoSpacesIsSavedAsTheUsersPin() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.setDisplayName("Mara Lind");
        CoreConnection.await(() -> "Mara Lind".equals(model.getSelfUser().displayName) && !model.getLocalPin().isEmpty());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileNameActivity.class);
        intent.putExtra("user_uri", model.getLocalUri());
        EditProfileNameActivity activity = Robolectric.buildActivity(EditProfileNameActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.profile_display_name);
        CoreConnection.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Mara Lind".equals(name.getText().toString());
        });

        // Typed into the status field's own text, the keyword "mypin" after two spaces.
        EditText status = (EditText) activity.findViewById(R.id.profile_display_description);
        status.getText().append("Add me:  mypin");
        String expected = "Add me:  " + model.getLocalPin();
        assertEquals(expected, status.getText().toString());

        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        CoreConnection.await(() -> expected.equals(model.getSelfUser().personalMessage));
        assertEquals(expected, model.getSelfUser().personalMessage);
    }
}
