/*
 * Builds a bbmpim conversation URI by appending the PIN hash to a fixed prefix.
 */
package com.norvanor;

public final class ConversationUri {
    public static String buildConversationUri(String pinHash) {
        return "bbmpim://conversation/" + pinHash;
    }
}
