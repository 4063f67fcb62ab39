/*
 * Runs the token interceptor inside a real OkHttp chain whose last interceptor answers in place of
 * the server. That answering interceptor records every token header it sees and returns 200 only
 * for the token "fresh", 401 otherwise. The Tokens holder counts renewals, so each test can check
 * how many renewals and how many sends the interceptor made: one test starts with a stale token,
 * the other with none.
 */
package com.norvanor.assetssharing.auth;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.norvanor.assetssharing.token.IdsToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BbidEnabledInterceptorTest {
    /** Token source that hands out "fresh" once asked to renew. */
    private static final class Tokens implements TokenHolder {
        /**
         * Returned by getToken; null means no token is held yet.
         */
        IdsToken current;
        int renewals;

        Tokens(IdsToken current) {
            this.current = current;
        }

        @Override
        public IdsToken getToken() {
            return current;
        }

        @Override
        public Single<IdsToken> renewToken() {
            renewals++;
            // Replacing the current token means any later getToken call sees the renewed one.
            current = new IdsToken(true, "fresh", "s2");
            return Single.just(current);
        }
    }

    /** The asset server as seen through OkHttp: only the "fresh" token is accepted. */
    private static OkHttpClient clientWith(BbidEnabledInterceptor interceptor, List<String> seen) {
        // Application interceptors run in the order they are added, so the interceptor under test
        // wraps the answering one and sees each response it returns.
        return new OkHttpClient.Builder().addInterceptor(interceptor).addInterceptor(chain -> {
            Request request = chain.request();
            String token = request.header("X-BBID-Token");
            seen.add(token);
            // Any other header value, including a missing one (null), gets 401.
            int code = "fresh".equals(token) ? 200 : 401;
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("m")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "t")).build();
        }).build();
    }

    @Test
    public void aRejectedTokenIsRenewedAndTheRequestSentOnceMore() throws Exception {
        Tokens tokens = new Tokens(new IdsToken(true, "stale", "s1"));
        List<String> seen = new ArrayList<>();

        Response response = clientWith(new BbidEnabledInterceptor(tokens), seen)
                .newCall(new Request.Builder().url("https://assets.test/upload").build()).execute();

        assertEquals(200, response.code());
        assertEquals(1, tokens.renewals);
        // Two sends: the stale token, rejected with 401, then the renewed one.
        assertEquals(2, seen.size());
        assertEquals("stale", seen.get(0));
        assertEquals("fresh", seen.get(1));
    }

    @Test
    public void withoutATokenOneIsFetchedFirst() throws Exception {
        Tokens tokens = new Tokens(null);
        List<String> seen = new ArrayList<>();

        Response response = clientWith(new BbidEnabledInterceptor(tokens), seen)
                .newCall(new Request.Builder().url("https://assets.test/upload").build()).execute();

        assertEquals(200, response.code());
        assertEquals(1, tokens.renewals);
        // One send only: the token is fetched before the first request goes out, so no 401 is ever
        // returned.
        assertEquals(1, seen.size());
    }
}
