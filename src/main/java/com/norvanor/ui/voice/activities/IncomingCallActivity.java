package com.norvanor.ui.voice.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.call.MediaCallManager;

/**
 * Shown for a call that rings here: the caller's uri and whether video is offered come as
 * extras. Answering opens the call screen for the caller, with the camera on when video was
 * offered; declining rejects the call.
 */
public class IncomingCallActivity extends Activity {
    private String userUri;
    private boolean hasVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        userUri = getIntent().getStringExtra("com.norvanor.voice.incoming.useruri");
        hasVideo = getIntent().getBooleanExtra("com.norvanor.voice.incoming.hasvideo", false);
        ((TextView) findViewById(R.id.incoming_call_caller)).setText(userUri);
        findViewById(R.id.incoming_call_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MediaCallManager.getInstance(IncomingCallActivity.this).answerCall(hasVideo)) {
                    Intent intent = new Intent(IncomingCallActivity.this, InCallActivity.class);
                    intent.putExtra("user_uri", userUri);
                    startActivity(intent);
                }
                finish();
            }
        });
        findViewById(R.id.incoming_call_decline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaCallManager.getInstance(IncomingCallActivity.this).rejectCall();
                finish();
            }
        });
    }
}
