/*
 * Drives EphemeralViewActivity with intents shaped like those its static helpers build. The first
 * test launches it with text, sender, image id and priority, then delivers timer and stop intents
 * through newIntent. The second test calls startText and updateTime against a plain host activity
 * and reads what the host started.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;

import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.EphemeralMetaData;
import com.norvanor.chat.Message;
import com.norvanor.ui.messages.DecoratedMessage;
import com.norvanor.util.ObservableValue;
import com.norvanor.ui.views.BbmBubbleListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A timed message, opened as EphemeralViewActivity.startText opens it, shows its text, counts down and closes when stopped. */
@RunWith(RobolectricTestRunner.class)
public class EphemeralViewActivityTest {

    @After
    public void tearDown() {
        // The class keeps static state, such as the current image id, so it is reset before the
        // next test runs.
        EphemeralViewActivity.clear();
        CoreConnection.close();
    }

    @Test
    public void showsTheTextCountsDownAndClosesWhenStopped() throws Exception {
        CoreConnection.connect();
        // The conversation that starts a timed message has built its bubble list, which sets the messages' text scale.
        new BbmBubbleListView(RuntimeEnvironment.getApplication());

        // The intent EphemeralViewActivity.startText builds for a timed text message.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EphemeralViewActivity.class);
        // With clear-top and single-top, a later intent reaches the open screen through
        // onNewIntent instead of stacking a second screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EphemeralImageActivity.extra.Text.String", "The code is 4711");
        intent.putExtra("EphemeralImageActivity.extra.scale_factor", 1.0f);
        intent.putExtra("EphemeralImageActivity.extra.Sender.uri", "bbmpim://user/id/2a7f3c11");
        intent.putExtra("EphemeralImageActivity.extra.image.id", "e1");
        intent.putExtra("EphemeralImageActivity.extra.Priority", "None");
        // setup runs create, start and resume, so the text is laid out before the checks.
        ActivityController<EphemeralViewActivity> controller = Robolectric.buildActivity(EphemeralViewActivity.class, intent).setup();
        EphemeralViewActivity activity = controller.get();
        assertTrue(GroupScreens.shownTexts(activity.findViewById(R.id.ephemeral_text_field)).contains("The code is 4711"));
        // The image id from the launch intent becomes the class-wide current id.
        assertEquals("e1", EphemeralViewActivity.getCurrentImageId());

        // The intents updateTime and stop send to the open screen: 3 of 10 seconds left, then the end.
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), EphemeralViewActivity.class)
                .putExtra("EphemeralImageActivity.extra.view.time", 10).putExtra("EphemeralImageActivity.extra.remaining.time", 3));
        ProgressBar countdown = (ProgressBar) activity.findViewById(R.id.countdown_progress);
        // With a view time of 10 and 3 remaining, the bar's max is 10 and its progress is 3, so
        // the bar shows the time left, not the time used.
        assertEquals(10, countdown.getMax());
        assertEquals(3, countdown.getProgress());
        controller.newIntent(new Intent(RuntimeEnvironment.getApplication(), EphemeralViewActivity.class)
                .putExtra("EphemeralImageActivity.extra.stop", true));
        // The stop extra alone, with no other extras, is enough to finish the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingWithBackStopsLaterTimerUpdatesFromReopeningIt() throws Exception {
        CoreConnection.connect();
        new BbmBubbleListView(RuntimeEnvironment.getApplication());
        Message message = new Message();
        message.message = "The code is 4711";
        message.senderUri = "bbmpim://user/id/2a7f3c11";
        EphemeralMetaData metaData = new EphemeralMetaData();
        metaData.imageId = "e2";
        // The conversation screen the message list opens the viewer from.
        Activity conversation = Robolectric.buildActivity(Activity.class).setup().get();
        // startText builds the launch intent from the decorated message and its metadata and
        // starts it on the given host. The host here is a bare activity, so the test takes the
        // intent from the host's shadow.
        EphemeralViewActivity.startText(conversation, new DecoratedMessage(message, false, false, false, false,
                ChatBubbleStyleProvider.BubbleStyle.INCOMING, new ObservableValue<>(1.0f), false), metaData);
        Intent started = shadowOf(conversation).getNextStartedActivity();
        ActivityController<EphemeralViewActivity> controller = Robolectric.buildActivity(EphemeralViewActivity.class, started).setup();

        // The user leaves with back before the countdown ends; the countdown's next tick follows.
        controller.get().onBackPressed();
        // Runs the rest of the lifecycle so the viewer is fully gone before the next tick arrives.
        controller.pause().stop().destroy();
        // Sends one timer update through the host after the viewer has closed.
        EphemeralViewActivity.updateTime(conversation, 3000, 10000);
        // No intent was started, so an update after back does not reopen the viewer.
        assertNull(shadowOf(conversation).getNextStartedActivity());
    }
}
