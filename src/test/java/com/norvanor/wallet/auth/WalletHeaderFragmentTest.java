package com.norvanor.wallet.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.norvanor.Alaskaki;
import com.norvanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The wallet balance header, placed in a container as ServicesFragment places it for whitelisted
 * users (the whitelist comes from remote feature flags, so the test hosts it directly). The payment
 * stand-in is unpaid and answers "not registered": the header hides the balance and shows the
 * connect prompt with its placeholder (no promo is configured); a tap on it opens the wallet's
 * sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletHeaderFragmentTest {

    @Test
    public void anUnregisteredWalletShowsTheConnectPromptAndItsTapOpensTheWallet() {
        // ServicesFragment has the app's wallet manager injected before it places the header.
        ((Alaskaki) RuntimeEnvironment.getApplication()).getAppComponent().getWalletManager();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new WalletHeaderFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, host.findViewById(R.id.balanceContainer).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.connectContainer).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.tvWalletRegistrationPlaceHolder).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.walletRegistrationPromoContainer).getVisibility());

        host.findViewById(R.id.walletContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(WalletHomeActivity.class.getName(), open.getComponent().getClassName());
    }
}
