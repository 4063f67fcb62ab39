package com.norvanor.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The countries a channel can name as its location: ISO 3166 codes in the order of their English
 * names, as the country spinner lists them after its hint row (position 0).
 */
public final class CountryNames {
    private static List<String> codes;

    private CountryNames() {
    }

    private static synchronized List<String> codes() {
        if (codes == null) {
            List<String> list = new ArrayList<>();
            Collections.addAll(list, Locale.getISOCountries());
            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return new Locale("", a).getDisplayCountry(Locale.ENGLISH)
                            .compareToIgnoreCase(new Locale("", b).getDisplayCountry(Locale.ENGLISH));
                }
            });
            codes = Collections.unmodifiableList(list);
        }
        return codes;
    }

    /** The code at a spinner position; null for the hint row and positions past the list. */
    public static String getCountryKey(int position) {
        List<String> list = codes();
        return position >= 1 && position <= list.size() ? list.get(position - 1) : null;
    }

    /** The spinner position of a code, or -1 when it names no listed country. */
    public static int indexOf(String code) {
        if (code == null) {
            return -1;
        }
        int index = codes().indexOf(code.toUpperCase(Locale.US));
        return index < 0 ? -1 : index + 1;
    }

    /** The country's name in the user's language, or null for a code no country has. */
    public static String displayName(Context context, String code) {
        if (code == null || indexOf(code) < 0) {
            return null;
        }
        return new Locale("", code.toUpperCase(Locale.US)).getDisplayCountry();
    }

    /** The flag emoji of a two-letter country code; empty for anything else. */
    public static String getFlag(String code) {
        if (code == null || code.length() != 2 || !Character.isLetter(code.charAt(0)) || !Character.isLetter(code.charAt(1))) {
            return "";
        }
        String upper = code.toUpperCase(Locale.US);
        StringBuilder flag = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            flag.appendCodePoint(0x1F1E6 + (upper.charAt(i) - 'A'));
        }
        return flag.toString();
    }
}
