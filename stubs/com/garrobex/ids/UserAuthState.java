// Stand-in for the identity kit's user authentication state, kept for the process.
package com.garrobex.ids;

public final class UserAuthState {
    public enum AuthState {
        NO_USER_ACC,
        NOT_AUTHENTICATED,
        AUTHENTICATED,
        NO_LONGER_VALID
    }

    private static volatile AuthState authState = AuthState.NO_USER_ACC;

    private UserAuthState() {
    }

    public static AuthState getAuthState() {
        return authState;
    }

    public static void setAuthState(AuthState state) {
        Ln.i("UserAuthState %s -> %s", authState, state);
        authState = state;
    }
}
