package com.norvanor.setup;

import com.garrobex.ids.IDS;
import com.norvanor.log.Logger;

public final class SignUpChecker
{
    /**
     * This function tries to determine if the login was a sign up.
     *
     * @return returns the type of login, true if it's a signup false if it's a signin or transfer
     */
    @Deprecated
    public static boolean isSignUp()
    {
        // Any exception from the lookup leaves bbmdn null, so the result is false.
        String bbmdn = null;
        try
        {
            bbmdn = IDS.ids_get_bbmdn();
        }
        catch (Exception ex)
        {
            Logger.error(ex, "Error getting bbmdn checking if login is a signup", new Object[0]);
        }

        // An empty string also counts as not a sign-up.
        return bbmdn != null && bbmdn.length() != 0;
    }
}
