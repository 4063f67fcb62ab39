package com.norvanor.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;

/**
 * Each broadcast to this receiver logs the wake and starts a sync through Alaskaki.refreshPyk.
 */
public class ContactsManagerUpdates
    extends BroadcastReceiver
{
  @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.info("ICE: Alarm wake triggered");
        Alaskaki.getInstance();
        Alaskaki.refreshPyk();
    }
}
