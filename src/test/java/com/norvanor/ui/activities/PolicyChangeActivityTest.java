package com.norvanor.ui.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.chat.ProtectionUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The policy change screen tells of the state it is opened for: a protected mode (own feed update) or a disabled shop (store link). */
@RunWith(RobolectricTestRunner.class)
public class PolicyChangeActivityTest {

    @Test
    public void showsTheProtectedModeOfTheOwnUpdate() {
        // As ContactFeedItem.open builds it for the local user's protected update.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyChangeActivity.class);
        intent.putExtra("protected_state", ProtectionUpdate.ProtectedState.AllowedEnabled.toString());
        PolicyChangeActivity activity = Robolectric.buildActivity(PolicyChangeActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.protected_mode_enabled_title), text(activity, R.id.policy_title));
        assertEquals(activity.getString(R.string.protected_mode_enabled_message), text(activity, R.id.policy_message));
    }

    @Test
    public void showsTheShopIsDisabled() {
        // As OpenInBbmActivity builds it for a store link while the shop is disabled.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PolicyChangeActivity.class);
        intent.putExtra("shop_disabled", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PolicyChangeActivity activity = Robolectric.buildActivity(PolicyChangeActivity.class, intent).setup().get();

        assertEquals(activity.getString(R.string.shop_disabled_title), text(activity, R.id.policy_title));
        assertEquals(activity.getString(R.string.shop_disabled_message), text(activity, R.id.policy_message));
    }

    private static String text(PolicyChangeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
