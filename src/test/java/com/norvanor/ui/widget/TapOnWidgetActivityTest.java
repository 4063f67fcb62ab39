/*
 * Drives TapOnWidgetActivity with the extras a tapped row carries and checks which conversation
 * screen it starts, reading the started intent from the activity's shadow. A one-to-one row
 * carries only conversation_uri. A group row carries groupConversationUri and groupUri. Each test
 * checks that the URIs are passed on unchanged under the same keys.
 */
package com.norvanor.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norvanor.ui.activities.ConversationActivity;
import com.norvanor.ui.activities.GroupConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A tap on a widget row: the fill-in extras that ChatListWidgetFactory puts on each row reach
 * TapOnWidgetActivity, which opens that chat and finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class TapOnWidgetActivityTest {
    @Test
    public void tapOnAChatRowOpensThatConversation() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), TapOnWidgetActivity.class);
        tap.putExtra("conversation_uri", "bbmpim://conversation/c42");
        // setup runs create, start and resume, so the redirect has already happened when get
        // returns.
        TapOnWidgetActivity activity = Robolectric.buildActivity(TapOnWidgetActivity.class, tap).setup().get();

        // getNextStartedActivity takes the first intent the activity started; a null here would
        // mean nothing was started, and the next line would throw.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bbmpim://conversation/c42", started.getStringExtra("conversation_uri"));
        // After starting the chat, the tap activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOnAGroupChatRowOpensTheGroupConversation() {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), TapOnWidgetActivity.class);
        tap.putExtra("groupConversationUri", "bbgpim://chat/7");
        tap.putExtra("groupUri", "bbgpim://group/3");
        TapOnWidgetActivity activity = Robolectric.buildActivity(TapOnWidgetActivity.class, tap).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The group case forwards both extras, since the group screen is given the chat and its
        // group.
        assertEquals(GroupConversationActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bbgpim://chat/7", started.getStringExtra("groupConversationUri"));
        assertEquals("bbgpim://group/3", started.getStringExtra("groupUri"));
    }
}
