/*
 * Sets the local user's display name through the data model and waits until the model reports it.
 * It then opens NewViewProfileActivity with an intent that carries no extras. Once the screen
 * shows that name, the test checks that the contact action container is GONE.
 */
package com.norvanor.timeline.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;
import com.norvanor.R;
import com.norvanor.chat.BbmdsModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The timeline profile, opened with no user, shows the local user's own name and no contact actions. */
@RunWith(RobolectricTestRunner.class)
public class NewViewProfileActivityTest {

    @After
    public void tearDown() {
        // Closes the core connection after each test, so the next test connects afresh.
        CoreConnection.close();
    }

    @Test
    public void withNoUserTheProfileShowsTheLocalUserWithoutContactActions() {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        model.setDisplayName("Mara Lind");
        // The name is read back through getSelfUser before the screen is built, so the profile
        // starts from the updated user.
        CoreConnection.await(() -> "Mara Lind".equals(model.getSelfUser().displayName));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewViewProfileActivity.class);
        NewViewProfileActivity profile = Robolectric.buildActivity(NewViewProfileActivity.class, intent).setup().get();
        TextView name = (TextView) profile.findViewById(R.id.username);
        // contains rather than equals allows other text in the same view around the name.
        CoreConnection.await(() -> name.getText().toString().contains("Mara Lind"));
        assertEquals(View.GONE, profile.findViewById(R.id.profileActionContainer).getVisibility());
    }
}
