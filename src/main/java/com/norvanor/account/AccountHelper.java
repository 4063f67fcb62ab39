/*
 * Looks up accounts through the system account manager, which is fetched once per helper, to check
 * whether a user name exists among accounts of one fixed type.
 */
package com.norvanor.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.norvanor.log.Logger;

/**
 * Thin wrapper around the system AccountManager, limited to accounts of type
 * com.norvanor.account.
 */
public final class AccountHelper {
    public final AccountManager accountManager;

    public AccountHelper(Context context) {
        Logger.debug("AccountManager.get(" + context + ")");
        this.accountManager = AccountManager.get(context);
    }

    /**
     * Returns true only on an exact, case-sensitive match of userName against an account name of
     * that type. A null userName logs a warning and returns false, and a miss logs how many
     * accounts of the type were seen.
     */
    public final boolean hasAccount(String userName) {
        if (userName != null) {
            Account[] accounts = this.accountManager.getAccountsByType("com.norvanor.account");
            int length = accounts.length;
            for (int i = 0; i < length; i++) {
                if (userName.equals(accounts[i].name)) {
                    return true;
                }
            }
            Logger.debug("hasAccount: didn't find account with type=com.norvanor.account and userName=" + userName + " had " + accounts.length + " matches by type");
            return false;
        }
        Logger.warn("NULL account userName");
        return false;
    }
}
