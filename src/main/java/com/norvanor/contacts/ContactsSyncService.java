/*
 * Bound service that creates one process-wide ContactsSyncAccountAuthenticator on first onCreate
 * and returns that instance's binder to each client that binds.
 */
package com.norvanor.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norvanor.log.Logger;

public class ContactsSyncService extends Service {
	private static final Object syncLock = new Object();
	private static ContactsSyncAccountAuthenticator syncAdapter = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// The static lock stops two service instances from both creating the shared instance;
		// later onCreate calls reuse it.
		synchronized (ContactsSyncService.syncLock) {
			if (ContactsSyncService.syncAdapter == null) {
				ContactsSyncService.syncAdapter = new ContactsSyncAccountAuthenticator(getApplicationContext());
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
	    Logger.debug("ContactsSyncService.onBind: " + intent);
		return ContactsSyncService.syncAdapter.getIBinder();
	}
}
