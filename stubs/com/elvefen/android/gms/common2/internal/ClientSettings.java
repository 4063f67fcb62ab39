// Stand-in for Play services' ClientSettings (no registry serves it): the account a client acts for,
// if any.
package com.elvefen.android.gms.common2.internal;

import android.accounts.Account;

public final class ClientSettings {
    private final Account account;

    public ClientSettings(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }
}
