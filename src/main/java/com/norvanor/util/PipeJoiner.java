/*
 * Joins three values with '|' separators, e.g. "a", "b", "c" give "a|b|c".
 */
package com.norvanor.util;

public final class PipeJoiner {
    public static String join(String first, String second, String third){
        return new StringBuffer().append(first).append('|').append(second).append('|').append(third).toString();
    }
}
