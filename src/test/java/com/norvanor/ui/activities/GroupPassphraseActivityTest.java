/*
 * Creates a group and gives it a passphrase by sending a group change straight to the groups
 * service, while a monitor keeps reading the group from the store. Once the store shows the
 * passphrase, the screen is built; its text view must show the passphrase at once, and a click
 * must put it on the clipboard. The monitor is stopped when the checks are done.
 */
package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.bbm.ap.CoreService;
import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.async.ObservableMonitor;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The group's passphrase, opened from the group profile's menu, shows the group's passphrase and a tap copies it. */
@RunWith(RobolectricTestRunner.class)
public class GroupPassphraseActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void showsThePassphraseAndATapCopiesIt() throws Exception {
        String groupUri = GroupScreens.connectAndCreateGroup("Hikers")[0];
        // The groups core gives the group its passphrase.
        JSONObject change = new JSONObject().put("type", "group")
                .put("elements", new JSONArray().put(new JSONObject().put("uri", groupUri).put("passphrase", "blue-kettle-41")));
        // The message sent is {"requestListChange": {"type": "group", "elements": [{"uri":
        // groupUri, "passphrase": "blue-kettle-41"}]}}, encoded as UTF-8 bytes for the GROUPS
        // service.
        CoreService.getInstance().msgToService(CoreService.GROUPS,
                new JSONObject().put("requestListChange", change).toString().getBytes(StandardCharsets.UTF_8));
        // The group profile the screen is opened from keeps watching the group.
        ObservableMonitor profile = new ObservableMonitor() {
            @Override
            protected void evaluate() {
                // The monitor's only work is this read of the group from the store.
                Alaskaki.getUiModels().getGroup(groupUri);
            }
        };
        profile.start();
        CoreConnection.await(() -> "blue-kettle-41".equals(Alaskaki.getUiModels().getGroup(groupUri).passphrase));

        // The intent ViewGroupProfileActivity's passphrase menu item builds.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupPassphraseActivity.class);
        intent.putExtra("groupUri", groupUri);
        GroupPassphraseActivity activity = Robolectric.buildActivity(GroupPassphraseActivity.class, intent).setup().get();
        TextView passphrase = (TextView) activity.findViewById(R.id.group_passphrase_text);
        // No wait is needed here, because the store already held the passphrase before the screen
        // was built.
        assertEquals("blue-kettle-41", passphrase.getText().toString());

        passphrase.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read from the first item of the primary clip.
        assertEquals("blue-kettle-41", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        profile.stop();
    }
}
