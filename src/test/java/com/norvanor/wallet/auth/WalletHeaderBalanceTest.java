package com.norvanor.wallet.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvanor.wallet.DanaKitGateway;
import com.norvanor.wallet.InvalidSessionException;
import com.norvanor.wallet.WalletManager;

import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletHeaderBalanceTest {

    @Test
    public void anUnpaidWalletShowsTheConnectPrompt() {
        WalletHeaderViewModel model = new WalletHeaderViewModel();
        DanaKitGateway.INSTANCE.init(RuntimeEnvironment.getApplication(), "http://localhost/wallet/");
        DanaKitGateway.INSTANCE.getBalance().subscribe(new BalanceObserver(model));
        ShadowLooper.idleMainLooper();

        assertTrue(model.getState().getValue() instanceof LoginCommand);
    }

    @Test
    public void aBalanceIsShownFormattedAndAnExpiredSessionAsksToConnectAgain() {
        WalletHeaderViewModel model = new WalletHeaderViewModel();
        Single.just((Object) new Balance(1500.0, "IDR")).subscribe(new BalanceObserver(model));
        ShadowLooper.idleMainLooper();
        BalanceUpdate update = (BalanceUpdate) model.getState().getValue();
        assertEquals("IDR", update.getBalaceCurrency());
        assertEquals("1,500", update.getBalanceAmount());

        Single.error(new InvalidSessionException("AE15102058020049", "expired")).subscribe(new BalanceObserver(model));
        ShadowLooper.idleMainLooper();
        assertTrue(model.getState().getValue() instanceof SkipCommand);
    }

    @Test
    public void tokenServiceErrorsCarryTheStatusAndTheServersErrorName() {
        HttpException withJson = new HttpException(Response.error(400,
                ResponseBody.create(MediaType.parse("application/json"), "{\"error\":\"invalid_grant\"}")));
        HttpException withText = new HttpException(Response.error(401,
                ResponseBody.create(MediaType.parse("text/plain"), "denied")));

        assertEquals("400 invalid_grant", WalletManager.Companion.mapHttpError(withJson).getMessage());
        assertEquals("401", WalletManager.Companion.mapHttpError(withText).getMessage());
    }
}
