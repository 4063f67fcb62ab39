/*
 * Implements an Android account authenticator that does almost nothing beyond logging.
 * getAuthToken is the only callback that returns data: a bundle holding the account's name and a
 * fixed account type, with no token in it. Every other callback logs its arguments and returns
 * null, and none of them touches the response object.
 */
package com.norvanor.contacts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.os.Bundle;

import com.norvanor.log.Logger;

public final class ContactsSyncAccountAuthenticator extends AbstractAccountAuthenticator {

    /**
     * The constructor only passes the context to the framework base class and logs that it was
     * created.
     */
    public ContactsSyncAccountAuthenticator(Context context) {
        super(context);
        Logger.debug("ContactsSyncAccountAuthenticator:");
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                             String authTokenType, String[] requiredFeatures,
                             Bundle options) throws NetworkErrorException {
        // No account is created here and the response is never called, so this callback has no
        // effect beyond the log line.
        Logger.debug("ContactsSyncAccountAuthenticator.addAccount: accountType=" + accountType);
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,
                                 String accountType) {
        Logger.debug("ContactsSyncAccountAuthenticator.editProperties: accountType=" + accountType);
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response,
                                            Account account, Bundle options) throws NetworkErrorException {
        Logger.debug("ContactsSyncAccountAuthenticator.confirmCredentials: account=" + account);
        return null;
    }

    /**
     * Builds a fresh bundle with just the account name and type, so callers get no auth token key.
     * account must not be null, because account.name is read without a check.
     */
    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response,
                               final Account account, final String authTokenType, final Bundle options)
            throws NetworkErrorException {
        final Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        // The type is a literal rather than account.type, so the bundle reports this type whatever
        // account is passed in.
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.norvanor.contacts");
        Logger.debug("ContactsSyncAccountAuthenticator.getAuthToken: account=" + account + " bundle=" + result);
        return result;
    }


    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Logger.debug("ContactsSyncAccountAuthenticator.getAuthTokenLabel: authTokenType=" + authTokenType);
        // There is no label for any token type, including null.
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response,
                                    Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        Logger.debug("ContactsSyncAccountAuthenticator.updateCredentials: account=" + account);
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response,
                              Account account, String[] features) throws NetworkErrorException {
        Logger.debug("ContactsSyncAccountAuthenticator.hasFeatures: account=" + account);
        // Feature queries get no answer bundle, whatever features are asked for.
        return null;
    }
}
