package com.norvanor.util;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's call state (MediaCallManager registers it with TelephonyManager): in a
 * phone call while the phone rings or a call is off the hook.
 */
public final class PhoneCallListener extends PhoneStateListener {

    public final ObservableValue<Boolean> inPhoneCall = new ObservableValue<>(false);

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        inPhoneCall.setValue(state != TelephonyManager.CALL_STATE_IDLE);
    }

    public boolean isInPhoneCall() {
        return inPhoneCall.get();
    }
}
