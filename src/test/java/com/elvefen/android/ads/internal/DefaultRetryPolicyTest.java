/*
 * Checks the default retry policy's limit and backoff. The first retry doubles the timeout and
 * counts one retry; the second goes over the limit and rethrows the very same error object, and
 * the timeout is doubled again all the same.
 */
package com.elvefen.android.ads.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DefaultRetryPolicyTest {

    @Test
    public void oneRetryDoublesTheTimeoutAndTheNextFailureIsRethrown() throws Exception {
        DefaultRetryPolicy policy = new DefaultRetryPolicy();
        RetryError error = new RetryError();

        policy.retry(error);
        // 5000 after one doubling, which becomes 10000 after the second.
        assertEquals(5000, policy.getCurrentTimeoutMs());
        assertEquals(1, policy.getCurrentRetryCount());
        try {
            policy.retry(error);
            fail("the second retry is over the limit");
        } catch (RetryError thrown) {
            assertSame(error, thrown);
        }
        // The second call still doubles the timeout, from 5000 to 10000, even though it throws.
        assertEquals(10000, policy.getCurrentTimeoutMs());
    }
}
