// Stand-in for the identity kit's sign-in screen. The identity server's sign-in pages cannot be had here: the screen tells
// the user so and ends the challenge with "No Connection" when closed.
package com.garrobex.ids;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

public class LoginActivity extends Activity {
    static final String EXTRA_REQUEST_ID = "com.garrobex.ids.REQUEST_ID";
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
        text.setText(IDS.IDS_INFO_CONN_FAIL);
        setContentView(text);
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
