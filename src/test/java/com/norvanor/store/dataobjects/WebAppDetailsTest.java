/*
 * Feeds a JSON answer straight into the Gson response converter that the connected app's component
 * provides, with no network call, and checks the WebAppDetails it builds. The attribution holds
 * only a url. The test therefore shows that the converter leaves types and names as empty lists
 * rather than null.
 */
package com.norvanor.store.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;

import java.lang.annotation.Annotation;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app's details as the store server answers them, read through the app's own Gson converter (AppLinkDetailFetcher's). */
@RunWith(RobolectricTestRunner.class)
public class WebAppDetailsTest {

    @After
    public void tearDown() {
        // Closes the connection that connect() opened, after every test.
        CoreConnection.close();
    }

    @Test
    public void anAttributionWithoutIdentifiersIsRead() throws Exception {
        Alaskaki app = CoreConnection.connect();
        String answer = "{\"id\": \"notes\", \"name\": \"Quick Notes\", \"description\": \"Notes shared with your chats.\","
                + " \"attribution\": {\"url\": \"https://track.example.com/notes\"}}";
        // ResponseBody.create wraps the string with a JSON media type, the same form a server
        // response would arrive in.
        WebAppDetails details = (WebAppDetails) app.appComponent.getGsonFactory()
                .responseBodyConverter(WebAppDetails.class, new Annotation[0], null)
                .convert(ResponseBody.create(MediaType.parse("application/json"), answer));
        assertEquals("Notes shared with your chats.", details.description);
        assertEquals("https://track.example.com/notes", details.attribution.url);
        // Calling isEmpty on both lists also proves they are not null, since a null would throw
        // here.
        assertTrue(details.attribution.types.isEmpty());
        assertTrue(details.attribution.names.isEmpty());
    }
}
