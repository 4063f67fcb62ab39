/*
 * Toggles call mute when the headset hook key is pressed.
 */
package com.norvanor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.norvanor.call.MediaCallManager;
import com.norvanor.log.Logger;

public class MediaButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        KeyEvent keyEvent;
        // Only the ACTION_DOWN event counts, so one press and its release toggle mute once; every
        // other intent, action or key is ignored.
        if (intent != null && "android.intent.action.MEDIA_BUTTON".equals(intent.getAction()) && (keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT")) != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
            Logger.info("Headset mute button pressed", MediaButtonReceiver.class);
            MediaCallManager.getInstance(context).toggleMute();
        }
    }
}
