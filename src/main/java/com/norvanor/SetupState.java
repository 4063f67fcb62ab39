/*
 * Lists the setup states and parses a state name, tolerating different letter case and surrounding
 * spaces; input that does not parse maps to UnknownError.
 */
package com.norvanor;

import com.norvanor.log.Logger;
import com.google.common.base.Preconditions;

import java.util.Locale;

public enum SetupState {
    NoError,
    Disabled,
    InvalidSetupState,
    RestartRequired,
    PermanentServerError,
    NoBlackBerryData,
    VerifyDeviceTime,
    TemporaryServerError,
    EmailNotValid,
    UpgradeRequired,
    UnknownError,
    AttemptingReconnect,
    FileNotValid;

    public static SetupState fromString(String stringToEnum) {
        try {
            // An exact name match returns here. Null input throws NullPointerException, which is
            // logged as a warning before returning UnknownError.
            return Enum.valueOf(SetupState.class, stringToEnum);
        } catch (NullPointerException e) {
            Logger.warn("Argumentment null SetupStateError stringToEnum");
        } catch (IllegalArgumentException e) {
            Logger.error("IllegalArgumentException with Enum.valueOf for SetupStateError stringToEnum");
            Preconditions.checkNotNull(stringToEnum);
            // Fall back to a case-insensitive match on the constant names.
            String arguement = stringToEnum.trim().toLowerCase(Locale.US);
            SetupState[] states = values();
            int length = states.length;
            for (int i = 0; i < length; i++) {
                SetupState state = states[i];
                // Example: " restartrequired " trims and lowercases to restartrequired, which
                // matches RestartRequired.
                if (state.name().toLowerCase(Locale.US).equals(arguement)) {
                    return state;
                }
            }
            Logger.warn("No matching SetupStateError enum for arguement %s", arguement);
        }
        // Reached for null input or when no constant name matches.
        return UnknownError;
    }
}
