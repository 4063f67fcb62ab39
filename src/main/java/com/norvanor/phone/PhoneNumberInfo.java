/*
 * Holds one phone number entry: an int category, the raw number, the dialed form and a normalized
 * "countryCode-nationalNumber" key derived once in the constructor. Normalization prefers the
 * dialed form and falls back to the raw number. normalizeNumber parses with libphonenumber in up
 * to three attempts and gives up with an empty string. The two static finders scan a list in order
 * and split entries by whether their category is 2 or 17, each returning the first match.
 */
package com.norvanor.phone;

import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norvanor.Alaskaki;
import com.norvanor.log.Logger;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.List;
import java.util.Locale;

public final class PhoneNumberInfo {
    public final int category;
    public final String dialedNumber;
    public final String normalizedNumber;
    public final String rawNumber;

    public PhoneNumberInfo(int category, String number, String dialed) {
        this.category = category;
        this.rawNumber = number;
        // Null or empty dialed text is stored as "", so dialedNumber is never null; equals relies
        // on this when it calls dialedNumber.equals.
        if (TextUtils.isEmpty(dialed)) {
            number = "";
        } else {
            number = dialed;
        }
        this.dialedNumber = number;
        if (TextUtils.isEmpty(this.dialedNumber)) {
            number = "";
        } else {
            number = normalizeNumber(this.dialedNumber);
        }
        String normalized = number;
        // Fall back to the raw number with everything but letters and digits stripped
        if (TextUtils.isEmpty(number)) {
            normalized = number;
            // Reached when the dialed text is empty or could not be parsed. Stripping also removes
            // a leading plus, e.g. "+1 (555) 010-9999" becomes "15550109999", which
            // normalizeNumber recovers by retrying with a plus prefix.
            if (!TextUtils.isEmpty(this.rawNumber)) {
                normalized = normalizeNumber(this.rawNumber.replaceAll("[^a-zA-Z0-9]", ""));
            }
        }
        // Never null, because normalizeNumber never returns null, so equals can call
        // normalizedNumber.equals directly.
        this.normalizedNumber = normalized;
    }

    @Override
    public final int hashCode() {
        // Uses the same four fields as equals; a null rawNumber contributes 0, consistent with
        // TextUtils.equals treating two nulls as equal.
        int result = 31 + this.category;
        result = 31 * result + (this.rawNumber == null ? 0 : this.rawNumber.hashCode());
        result = 31 * result + (this.dialedNumber == null ? 0 : this.dialedNumber.hashCode());
        result = 31 * result + (this.normalizedNumber == null ? 0 : this.normalizedNumber.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PhoneNumberInfo other = (PhoneNumberInfo) obj;
        if (this.category != other.category) {
            return false;
        }
        if (!TextUtils.equals(this.rawNumber, other.rawNumber)) {
            return false;
        }
        if (!this.dialedNumber.equals(other.dialedNumber)) {
            return false;
        }
        if (!this.normalizedNumber.equals(other.normalizedNumber)) {
            return false;
        }
        return true;
    }

    /**
     * True only for categories 2 and 17, so the two finders below select complementary sets.
     */
    private static boolean isExcludedCategory(int category) {
        return (category == 2) || (category == 17);
    }

    /**
     * Returns null for a null or empty list, or when every entry has category 2 or 17.
     */
    public static PhoneNumberInfo findFirstAllowed(List<PhoneNumberInfo> list) {
        if (list != null) {
            for (PhoneNumberInfo phoneNumberInfo : list) {
                if (!isExcludedCategory(phoneNumberInfo.category)) {
                    return phoneNumberInfo;
                }
            }
        }

        return null;
    }

    public static PhoneNumberInfo findFirstExcluded(List<PhoneNumberInfo> list) {
        if (list != null) {
            for (PhoneNumberInfo phoneNumberInfo : list) {
                if (isExcludedCategory(phoneNumberInfo.category)) {
                    return phoneNumberInfo;
                }
            }
        }

        return null;
    }

    /**
     * Returns "countryCode-nationalNumber" (or "simCountryIso-nationalNumber"), or "" if the number can't be parsed.
     */
    private static String normalizeNumber(String number) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        PhoneNumber phoneNumber;
        try {
            // With an empty region, only numbers in international form with a leading plus parse
            // here; others fail with INVALID_COUNTRY_CODE.
            phoneNumber = phoneNumberUtil.parse(number, "");
        } catch (NumberParseException parseException) {
            // Any other parse error, such as a string that is too short or not a number, ends
            // normalization at once.
            if (parseException.getErrorType() != NumberParseException.ErrorType.INVALID_COUNTRY_CODE) {
                Logger.warn("The number is not valid");
                return "";
            }
            // Service codes are not phone numbers
            if (number.startsWith("#") || number.startsWith("*")) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) Alaskaki.getInstance().getSystemService("phone");
            try {
                // Treats the leading digits as a country code, e.g. "15550109999" becomes
                // "+15550109999" and parses as country 1, national 5550109999.
                phoneNumber = phoneNumberUtil.parse("+" + number, "");
            } catch (NumberParseException plusException) {
                // Last attempt: parse relative to the SIM's country
                try {
                    String simCountryIso = telephonyManager.getSimCountryIso().toUpperCase(Locale.US);
                    phoneNumber = new PhoneNumber();
                    phoneNumberUtil.parseAndKeepRawInput(number, simCountryIso, phoneNumber);
                } catch (NumberParseException regionException) {
                    Logger.warn("Could not parse: " + regionException.getErrorType());
                    phoneNumber = null;
                }
            }
        }

        // With both parts present the result is e.g. "1-5550109999"; a number parsed against the
        // SIM region also gets its numeric country code here.
        if (phoneNumber != null) {
            boolean hasCountryCode = phoneNumber.hasCountryCode();
            boolean hasNationalNumber = phoneNumber.hasNationalNumber();
            String countryCode = hasCountryCode ? Integer.toString(phoneNumber.getCountryCode()) : "";
            String nationalNumber;
            if (hasNationalNumber) {
                nationalNumber = Long.toString(phoneNumber.getNationalNumber());
            } else {
                nationalNumber = "";
            }
            if (hasCountryCode && hasNationalNumber) {
                return countryCode + "-" + nationalNumber;
            }
            // Here the prefix is the SIM country ISO string as the platform returns it, not
            // uppercased, rather than a numeric code.
            if (hasNationalNumber && Alaskaki.getInstance() != null) {
                return ((TelephonyManager) Alaskaki.getInstance().getSystemService("phone")).getSimCountryIso() + "-" + nationalNumber;
            }
        } else {
            Logger.warn("The phone number is not valid");
        }
        return "";
    }
}
