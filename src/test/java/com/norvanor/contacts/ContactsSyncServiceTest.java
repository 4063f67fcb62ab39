package com.norvanor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactsSyncServiceTest {
    @Test
    public void bindingTheSyncServiceGivesTheAccountAuthenticator() {
        ContactsSyncService service = Robolectric.buildService(ContactsSyncService.class).create().get();
        IBinder binder = service.onBind(new Intent("android.accounts.AccountAuthenticator"));
        assertNotNull(binder);
    }

    @Test
    public void authTokenCarriesTheAccountNameUnderTheContactsAccountType() throws Exception {
        ContactsSyncAccountAuthenticator authenticator = new ContactsSyncAccountAuthenticator(RuntimeEnvironment.getApplication());
        Bundle result = authenticator.getAuthToken(null, new Account("ann", "other.type"), "full", new Bundle());
        assertEquals("ann", result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("com.norvanor.contacts", result.getString(AccountManager.KEY_ACCOUNT_TYPE));
    }
}
