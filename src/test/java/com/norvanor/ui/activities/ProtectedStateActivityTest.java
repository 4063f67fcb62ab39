package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.CoreConnection;
import com.norvanor.R;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the core reports a protection change, an open child screen opens the protected state screen, which tells the new state. */
@RunWith(RobolectricTestRunner.class)
public class ProtectedStateActivityTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void protectionChangeOpensTheStateScreen() throws Exception {
        CoreConnection.connect();
        Intent policy = new Intent(RuntimeEnvironment.getApplication(), PolicyChangeActivity.class);
        policy.putExtra("shop_disabled", true);
        PolicyChangeActivity child = Robolectric.buildActivity(PolicyChangeActivity.class, policy).setup().get();

        CoreConnection.coreAdds("global", null, new JSONObject().put("name", "protectionChanged")
                .put("value", new JSONObject().put("allowed", true)));
        // Passes over the phone permission request the screen makes first.
        AtomicReference<Intent> started = new AtomicReference<>();
        CoreConnection.await(() -> {
            Intent next = shadowOf(child).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                started.set(next);
            }
            return started.get() != null;
        });
        Intent intent = started.get();
        assertEquals(ProtectedStateActivity.class.getName(), intent.getComponent().getClassName());

        ProtectedStateActivity activity = Robolectric.buildActivity(ProtectedStateActivity.class, intent).setup().get();
        // The stand-in user has no protection allowed, so the change tells that protected mode is off.
        assertEquals(activity.getString(R.string.protected_mode_disabled_title),
                ((TextView) activity.findViewById(R.id.protected_title)).getText().toString());
        assertEquals(activity.getString(R.string.protected_mode_disabled_message),
                ((TextView) activity.findViewById(R.id.protected_message)).getText().toString());
    }
}
