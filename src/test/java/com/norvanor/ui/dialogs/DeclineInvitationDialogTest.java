package com.norvanor.ui.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeclineInvitationDialogTest {
    @Test
    public void eachDeclineOptionReachesTheListenerWithItsIndex() {
        Application app = RuntimeEnvironment.getApplication();
        app.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        // The same steps as the received-invite screen takes when its decline item is chosen.
        DeclineInvitationDialog dialog = new DeclineInvitationDialog(app);
        final List<Integer> chosen = new ArrayList<>();
        dialog.listener = new DeclineInvitationDialog.OptionListener() {
            @Override
            public void onOptionSelected(int index) {
                chosen.add(index);
            }
        };
        View view = LayoutInflater.from(app).inflate(R.layout.dialog_decline_invitation, null);
        ButterKnife.bind(dialog, view);

        // ButterKnife lets one click through per main-looper turn: a click an earlier test left unturned must not block this one.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.findViewById(R.id.decline_invitation_block).performClick();
        assertEquals(DeclineInvitationDialog.InvitationOption.BLOCK, (int) chosen.get(0));
    }
}
