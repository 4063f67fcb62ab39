/*
 * A Robolectric test feeds the core a stickerPack list of two packs through
 * CoreService.msgToService, opens StickerSettingsActivity, and checks the rows it shows. Unticking
 * one pack's visible box must then mark that pack hidden. The helper hidden reads the data model's
 * share statuses, so the final check runs against what the model holds, not against the checkbox.
 * The @After close ends the core connection the test opened with connect.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.bbm.ap.CoreService;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.StickerPack;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sticker settings, opened from the sticker picker's settings tab, list the user's packs and hide the one unticked. */
@RunWith(RobolectricTestRunner.class)
public class StickerSettingsActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    /**
     * Returns the hidden flag of the first pack whose id matches; an id not in the list gives
     * false, so a missing pack reads the same as a visible one.
     */
    private static boolean hidden(String packId) throws Exception {
        for (StickerPack pack : Alaskaki.getDataModel().getShareStatuses().get()) {
            if (pack.id.equals(packId)) {
                return pack.hidden;
            }
        }
        return false;
    }

    @Test
    public void listsThePacksAndUntickingOneHidesIt() throws Exception {
        CoreConnection.connect();
        // Both packs are enabled with status true; they differ only in id, name and sortOrder, p1
        // having 2 and p2 having 1.
        JSONObject request = new JSONObject().put("type", "stickerPack").put("elements", new JSONArray()
                .put(new JSONObject().put("id", "p1").put("name", "Cats").put("enabled", true).put("status", true).put("sortOrder", 2))
                .put(new JSONObject().put("id", "p2").put("name", "Boats").put("enabled", true).put("status", true).put("sortOrder", 1)));
        // The list goes to the core as UTF-8 JSON bytes wrapped in a requestListAdd message,
        // before the activity is built.
        CoreService.getInstance().msgToService(CoreService.CORE, new JSONObject().put("requestListAdd", request).toString().getBytes(StandardCharsets.UTF_8));

        // The intent the sticker picker's settings tab builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerSettingsActivity.class);
        StickerSettingsActivity activity = Robolectric.buildActivity(StickerSettingsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.stickerpack_list);
        CoreConnection.await(() -> GroupScreens.shownTexts(list).contains("Boats"));
        // Four texts for two rows: each pack's name followed by an empty text, with Cats
        // (sortOrder 2) expected above Boats (sortOrder 1).
        assertEquals(java.util.Arrays.asList("Cats", "", "Boats", ""), GroupScreens.shownTexts(list));

        // Child 1 is the second row shown, the Boats row, so this box belongs to p2; it starts
        // ticked.
        CheckBox boatsVisible = (CheckBox) list.getChildAt(1).findViewById(R.id.stickerpack_visible_button);
        assertTrue(boatsVisible.isChecked());
        boatsVisible.performClick();
        // An exception while reading the model counts as not yet hidden.
        CoreConnection.await(() -> {
            try {
                return hidden("p2");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(hidden("p2"));
    }
}
