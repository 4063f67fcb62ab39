package com.garrobex.ids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * IDS's init calls into the identity kit's native library, which no machine here has; these are the
 * error states the identity service gives before it is initialised.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdsSignInStateTest {

    @Test
    public void beforeInitNothingIsSignedInOrHanded() {
        assertFalse(IDS.isInitialized());
        assertEquals(UserAuthState.AuthState.NO_USER_ACC, IDS.getCurrentAuthState());

        PropertyResponseData props = new PropertyResponseData();
        assertEquals("not initialised", 50504, IDS.ids_get_properties_from_cache(null, 0, new String[] {"urn:bbid:username"}, props, new RequestId()));
        assertEquals(-1, IDS.ids_set_option(99, "x"));
        assertEquals(-1, IDS.ids_register_provider("bbid"));
    }
}
