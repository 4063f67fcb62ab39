/*
 * Three tests open the name editor against a connected core: one saves the own name, one expands
 * the status keyword to the PIN, and one saves a contact's nickname. Each test sets up the data
 * model first and opens the screen with a user URI. It then polls, stepping the main looper a
 * second at a time, until the loaded name shows, and only then edits it. Saves go through the
 * toolbar's positive button and are checked on the model once the core answers.
 */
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
import com.norvanor.chat.ApiClient;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.util.TriState;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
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
        // The name is set through the model and read back only after the core has applied it, so
        // the screen opens on a known value.
        CoreConnection.await(() -> "Mara Lind".equals(model.getSelfUser().displayName));

        // The intent ViewProfileActivity's description edit button builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileNameActivity.class);
        intent.putExtra("user_uri", model.getLocalUri());
        EditProfileNameActivity activity = Robolectric.buildActivity(EditProfileNameActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.profile_display_name);
        // The screen's loader folds changes over a second of the main looper's clock.
        CoreConnection.await(() -> {
            // The step is taken inside the poll, not once before it, because the core's answer may
            // arrive after the first step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Mara Lind".equals(name.getText().toString());
        });
        assertEquals("Mara Lind", name.getText().toString());

        name.setText("Mara Lindqvist");
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        // The self user's name changes only once the core has answered the save, hence the wait
        // before the assert.
        CoreConnection.await(() -> "Mara Lindqvist".equals(model.getSelfUser().displayName));
        assertEquals("Mara Lindqvist", model.getSelfUser().displayName);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mypinTypedAfterTwoSpacesIsSavedAsTheUsersPin() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.setDisplayName("Mara Lind");
        // The local PIN is awaited as well, since the expected text below is built from it.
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
        // The text is appended to the field's editable text, so the field's text watchers see the
        // keyword. For a PIN of 2A3B4C5D, the field is expected to read "Add me:  2A3B4C5D".
        status.getText().append("Add me:  mypin");
        String expected = "Add me:  " + model.getLocalPin();
        // The keyword is replaced in the field at once, before any save.
        assertEquals(expected, status.getText().toString());

        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        CoreConnection.await(() -> expected.equals(model.getSelfUser().personalMessage));
        assertEquals(expected, model.getSelfUser().personalMessage);
    }

    @Test
    public void savingAContactsNicknameKeepsTheOwnStatus() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.setPersonalMessage("at the beach");
        CoreConnection.await(() -> "at the beach".equals(model.getSelfUser().personalMessage));
        String mira = "bbmpim://user/id/4b1c2d3e";
        // Adds Mira to the core's user list with a display name and one PIN, so the editor has a
        // contact to load.
        model.sendRequest(ApiClient.Requests.requestListAdd(Collections.singletonList(new JSONObject().put("uri", mira)
                .put("displayName", "Mira").put("pins", new JSONArray().put("4B1C2D3E"))), "user"));
        // The user's exists state has three values; waiting for YES means the core holds the
        // contact before the screen asks for it.
        CoreConnection.await(() -> model.getUser(mira).getExists() == TriState.YES);

        // The intent a contact's profile edit button builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileNameActivity.class);
        // Passing the contact's URI instead of the local one makes the same screen edit a
        // nickname.
        intent.putExtra("user_uri", mira);
        EditProfileNameActivity activity = Robolectric.buildActivity(EditProfileNameActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.profile_display_name);
        CoreConnection.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Mira".equals(name.getText().toString());
        });

        name.setText("Mimi");
        ((ButtonToolbar) activity.findViewById(R.id.button_toolbar)).getPositiveButton().performClick();
        CoreConnection.await(() -> "Mimi".equals(model.getUser(mira).nickname));
        // A later request's answer: everything the save sent has been answered by then.
        model.setDisplayName("Mara Lind");
        CoreConnection.await(() -> "Mara Lind".equals(model.getSelfUser().displayName));
        // The status set before the save must be unchanged, which shows that saving the nickname
        // sent nothing that overwrote the own personal message.
        assertEquals("at the beach", model.getSelfUser().personalMessage);
    }
}
