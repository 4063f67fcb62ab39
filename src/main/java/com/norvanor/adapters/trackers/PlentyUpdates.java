/*
 * Broadcast receiver that, on any intent, gets or lazily configures the shared EventTracker and
 * has it record the send time and queue a flush.
 */
package com.norvanor.adapters.trackers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvanor.log.Logger;

public class PlentyUpdates extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debug("onReceive", PlentyUpdates.class);
		EventTracker.getInstance(context).onPlentyUpdate();
	}
}
