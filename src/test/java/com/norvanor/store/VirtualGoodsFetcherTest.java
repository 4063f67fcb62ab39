package com.norvanor.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.norvanor.Alaskaki;
import com.norvanor.CoreConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The attachment items a chat's attach panel asks the core for (the data model's message store). */
@RunWith(RobolectricTestRunner.class)
public class VirtualGoodsFetcherTest {

    @After
    public void tearDown() {
        CoreConnection.close();
    }

    @Test
    public void aFailedFetchIsRetriedUntilTheLimit() throws Exception {
        // With no store server the core answers each request with a Failure.
        System.clearProperty("norvanor.server");
        CoreConnection.connect();
        VirtualGoodsFetcher fetcher = Alaskaki.getDataModel().getMessageStore();
        fetcher.getAttachmentItems();

        CoreConnection.await(() -> !fetcher.fetching);
        assertEquals(10, fetcher.attempts);
        assertFalse(fetcher.ready);
    }
}
