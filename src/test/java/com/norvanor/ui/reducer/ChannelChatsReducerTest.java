/*
 * Checks that ChannelChatsReducer.reduce returns a new PickerState for each action, changing only
 * the field that action targets. A ParticipantsAction sets options and a ContactSelectAction then
 * sets icon, while banner stays null. The intermediate state still has a null icon afterwards.
 */
package com.norvanor.ui.reducer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.norvanor.ui.action.ViewAction;
import com.norvanor.ui.state.PickerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * Robolectric runs this test on a plain Application, so the reducer is exercised without the app's
 * own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelChatsReducerTest {
    @Test
    public void eachMeTabActionSetsOnlyItsOwnRow() {
        ChannelChatsReducer reducer = new ChannelChatsReducer();
        PickerState start = new PickerState.PickerStateBuilder().build();
        PickerState.PickerOption settings = new PickerState.PickerOption("Settings", 1, true, new Intent("settings"));

        PickerState withOptions = (PickerState) reducer.reduce(start, new ViewAction.ParticipantsAction(Collections.singletonList(settings)));
        PickerState withBarcode = (PickerState) reducer.reduce(withOptions, new ViewAction.ContactSelectAction(new PickerState.BarcodeBadge("Scan")));

        assertEquals("Settings", withBarcode.options.get(0).label);
        assertEquals("Scan", withBarcode.icon.label);
        assertNull(withBarcode.banner);
        // The earlier state is left as it was.
        assertNull(withOptions.icon);
    }
}
