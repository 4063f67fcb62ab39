// Stand-in for the identity kit's sign-in screen. There is no identity server here: the screen completes the challenge for
// the account on this device with tokens made here, kept in the kit's storage, and tells the kit's notifiers that the
// identity changed. Closed before that, it ends the challenge as the kit does with no connection.
package com.garrobex.ids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class LoginActivity extends Activity {
    static final String EXTRA_REQUEST_ID = "com.garrobex.ids.REQUEST_ID";
    /** The result the sign-in screen's callers read as signed in. */
    static final int RESULT_SIGNED_IN = 2;
    private static LoginActivity current;
    private int requestId = -1;

    public static void startChallenge(Context context, int flags, RequestId requestId, Uri baseUri, String clientId, String appGuid,
            String refreshToken, String challengeCode, String redirectUri, String userAgent) {
        Intent intent = new Intent(context, LoginActivity.class).addFlags(flags | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_REQUEST_ID, requestId.getRequestId())
                .putExtra("com.garrobex.ids.BASE_URI", baseUri);
        context.startActivity(intent);
    }

    public static void cancelChallenge(Context context) {
        LoginActivity activity = current;
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        requestId = getIntent().getIntExtra(EXTRA_REQUEST_ID, -1);
        TextView text = new TextView(this);
        text.setText("Signing in");
        setContentView(text);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                signIn();
            }
        });
    }

    /** Keeps a refresh token and challenge code made here, as the kit keeps the server's, and ends the challenge signed in. */
    private void signIn() {
        if (isFinishing()) {
            return;
        }
        BBIDStorage storage = IDS.getStorage();
        synchronized (storage) {
            storage.a(Entropy.randomToken(), Entropy.randomToken(), Entropy.randomToken());
        }
        UserAuthState.setAuthState(UserAuthState.AuthState.AUTHENTICATED);
        setResult(RESULT_SIGNED_IN);
        ChallengeListener.finish(requestId, 0, null);
        NotificationManager.notify(IDS.IDS_IDENTITY_CHANGE_NOTIFY, null, requestId);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
        if (isFinishing()) {
            ChallengeListener.finish(requestId, 50503, IDS.IDS_INFO_CONN_FAIL);
        }
    }
}
