package com.norvanor.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Phone-number matching: a device contact's number (as written, and as the contacts store dialed
 * it) gets one normalized key, "country code-national number", so the same number written in any
 * way matches the same enhancement entry; numbers with no usable form get no key.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberInfoTest {

    @Test
    public void oneNumberWrittenInDifferentWaysGetsOneKey() {
        assertEquals("44-2079460000", new PhoneNumberInfo(2, "+44 20 7946 0000", "+442079460000").normalizedNumber);
        // no dialed form: the written number, stripped to its digits, is read as international
        assertEquals("44-2079460000", new PhoneNumberInfo(2, "+44 (20) 7946-0000", null).normalizedNumber);
        // written with the international prefix and no "+"
        assertEquals("44-2079460000", new PhoneNumberInfo(1, "44 20 7946 0000", "442079460000").normalizedNumber);
    }

    @Test
    public void aNationalNumberIsReadInTheSimCountry() {
        // the SIM reports its country in lower case, as devices do
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        assertEquals("44-2079460000", new PhoneNumberInfo(1, "020 7946 0000", "02079460000").normalizedNumber);
    }

    @Test
    public void textAndEmptyNumbersGetNoKey() {
        assertEquals("", new PhoneNumberInfo(1, "ask at desk", "ask at desk").normalizedNumber);
        assertEquals("", new PhoneNumberInfo(1, "", "").normalizedNumber);
    }

    @Test
    public void invitesTakeTheFirstNumberOfAnAllowedCategory() {
        PhoneNumberInfo mobile = new PhoneNumberInfo(2, "+44 7700 900123", "+447700900123");
        PhoneNumberInfo home = new PhoneNumberInfo(1, "+44 20 7946 0000", "+442079460000");
        assertEquals(home, PhoneNumberInfo.findFirstAllowed(Arrays.asList(mobile, home)));
        assertEquals(mobile, PhoneNumberInfo.findFirstExcluded(Arrays.asList(home, mobile)));
        assertNull(PhoneNumberInfo.findFirstAllowed(Arrays.asList(mobile)));
    }
}
