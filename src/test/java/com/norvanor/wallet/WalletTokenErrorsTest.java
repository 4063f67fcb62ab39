/*
 * Checks what WalletManager.Companion.mapHttpError makes of two Retrofit HttpExceptions built from
 * canned error responses, one with a JSON body and one with plain text.
 */
package com.norvanor.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletTokenErrorsTest {

    @Test
    public void tokenServiceErrorsCarryTheStatusAndTheServersErrorName() {
        HttpException withJson = new HttpException(Response.error(400,
                ResponseBody.create(MediaType.parse("application/json"), "{\"error\":\"invalid_grant\"}")));
        HttpException withText = new HttpException(Response.error(401,
                ResponseBody.create(MediaType.parse("text/plain"), "denied")));

        // A JSON body with an error field gives the status, a space and that field's value: 400
        // invalid_grant.
        assertEquals("400 invalid_grant", WalletManager.Companion.mapHttpError(withJson).getMessage());
        // A plain-text body yields no error name, so the message is the bare status 401 and the
        // body text denied is left out.
        assertEquals("401", WalletManager.Companion.mapHttpError(withText).getMessage());
    }
}
