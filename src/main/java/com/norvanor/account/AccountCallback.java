/*
 * Declares two callbacks: one gets an account and its error, the other just the account.
 */
package com.norvanor.account;

import android.accounts.Account;

public interface AccountCallback
{
	void onError(Account account, Throwable error);
	void onSuccess(Account account);
}
