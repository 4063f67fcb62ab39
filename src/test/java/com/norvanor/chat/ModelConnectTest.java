package com.norvanor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** At the app's own start the data model connects to the core through BbmService and fills its lists. */
@RunWith(RobolectricTestRunner.class)
public class ModelConnectTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void dataModelReadsTheLocalUserFromTheCore() throws Exception {
        CoreConnection.connect();
        BbmdsModel model = Alaskaki.getDataModel();
        CoreConnection.await(() -> model.getSelfUser() != null && model.getSelfUser().getExists() == com.norvanor.util.TriState.YES);

        assertTrue(model.isSetupSuccess());
        String localUri = model.getLocalUri();
        assertTrue(localUri, localUri.startsWith("bbmpim://user/id/"));
        assertEquals(localUri, model.getSelfUser().uri);
    }
}
