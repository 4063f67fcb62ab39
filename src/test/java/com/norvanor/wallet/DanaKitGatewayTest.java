/*
 * Calls DanaKitGateway.INSTANCE.getBalance() after init and checks that a balance query answered
 * as not registered reaches the observer as a single NotRegisteredException, with no Balance
 * emitted.
 */
package com.norvanor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.norvanor.wallet.auth.Balance;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DanaKitGatewayTest {

    @Test
    public void balanceOfAnUnpaidUserIsNotRegistered() {
        DanaKitGateway.INSTANCE.init(RuntimeEnvironment.getApplication(), "http://localhost/wallet/");
        TestObserver<Balance> observer = DanaKitGateway.INSTANCE.getBalance().test();
        // DanaKit.queryBalance posts its failed result to the main looper, so nothing reaches the
        // observer until that looper is idled.
        ShadowLooper.idleMainLooper();

        observer.assertNoValues();
        assertEquals(1, observer.errorCount());
        Throwable error = observer.errors().get(0);
        assertTrue(error instanceof NotRegisteredException);
        // The message is the fixed prefix, then the code from DanaErrorCode, then a colon and a
        // space before the kit's own error text.
        assertTrue(error.getMessage().startsWith("Balance Exception. " + DanaErrorCode.DANA_ERROR_NOT_REGISTERED.getErrorCode() + ": "));
    }
}
