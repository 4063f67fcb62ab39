/*
 * Fills the new-channel form on screen, answers its category picker with a result intent and
 * submits it, then waits for the core to report the channel and reads it back from the data model.
 * The first test goes on to save edits through the app component's channel store and waits for the
 * model to show them. The second checks that an address typed in the drop-down section is stored
 * with the channel. tearDown closes the connection after each test, and both tests expect the same
 * channel uri.
 */
package com.norvanor.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;
import com.norvanor.chat.Channel;
import com.norvanor.ui.activities.NewChannelActivity;
import com.norvanor.ui.activities.NewChannelCategoryActivity;
import com.norvanor.util.TriState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The new-channel form creates an owned channel in the core; the channel repository then saves the
 * owner's edits of its details, which the data model reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelCreateUpdateTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void channelIsCreatedFromTheFormAndItsDetailsUpdated() throws Exception {
        Alaskaki app = CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();

        NewChannelActivity form = Robolectric.buildActivity(NewChannelActivity.class, new Intent(app, NewChannelActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.channel_name)).setText("Harbour Walks");
        ((EditText) form.findViewById(R.id.channel_description)).setText("Walks by the sea");
        form.findViewById(R.id.category_layout).performClick();
        // Tapping the category row starts the picker for a result; the test checks its target and
        // answers in its place with category 4.
        Intent pickCategory = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(NewChannelCategoryActivity.class.getName(), pickCategory.getComponent().getClassName());
        shadowOf(form).receiveResult(pickCategory, Activity.RESULT_OK, new Intent().putExtra("category", 4));
        form.findViewById(R.id.toolbar_done_button).performClick();
        // Done finishes the form at once; creation in the core completes later and is awaited
        // below.
        assertTrue(form.isFinishing());

        String uri = "bbmpim://channel/ex/C00000001";
        // The channel counts as created only once exists is YES, so the name and description are
        // read after that.
        CoreConnection.await(() -> model.getChannel(uri).exists == TriState.YES);
        Channel created = model.getChannel(uri);
        assertEquals("Harbour Walks", created.name);
        assertEquals("Walks by the sea", created.description);
        assertTrue(created.isOwner);

        // Only the description and web address slots carry new values; the other slots get the
        // uri, the pin or null.
        UpdateChannelData edits = new UpdateChannelData(created.uri, created.pin)
                .copy(created.uri, created.pin, null, null, null, "Walks and swims", null, null, "https://harbour.example", null);
        // blockingAwait returns once the store's Completable completes; the model's copy is then
        // polled separately.
        app.appComponent.getChannelStore().updateChannel(edits).blockingAwait();
        CoreConnection.await(() -> "Walks and swims".equals(model.getChannel(uri).description));
        assertEquals("Walks and swims", model.getChannel(uri).description);
        assertEquals("https://harbour.example", model.getChannel(uri).webAddress);
    }

    @Test
    public void theContactEmailIsSentWithTheNewChannel() throws Exception {
        Alaskaki app = CoreConnection.connect();
        NewChannelActivity form = Robolectric.buildActivity(NewChannelActivity.class, new Intent(app, NewChannelActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.channel_name)).setText("Harbour Walks");
        // Idling the looper lets the work posted by the tap run before the email box is filled.
        form.findViewById(R.id.drop_down_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.email_addresss_box)).setText("walks@harbour.example");
        form.findViewById(R.id.category_layout).performClick();
        // Answers the picker without checking its target, which the first test already checks.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("category", 4));
        form.findViewById(R.id.toolbar_done_button).performClick();

        String uri = "bbmpim://channel/ex/C00000001";
        CoreConnection.await(() -> Alaskaki.getDataModel().getChannel(uri).exists == TriState.YES);
        assertEquals("walks@harbour.example", Alaskaki.getDataModel().getChannel(uri).contactEmailAddress);
    }
}
