package com.norvanor.util.inlineimage;

import java.util.Locale;

/**
 * Holds the inline-image trie used by InlineImageManager, backed by a fallback trie of URL schemes
 * so that codes inside a link are not replaced. Each scheme is inserted in lowercase, uppercase
 * and initial-capital forms. In whole-word mode, a matched scheme and the rest of its word up to
 * whitespace are stepped over.
 */
public final class UrlPrefixTrie {
    private static final String[] SCHEMES = new String[]{"http:/", "https:/", "ftp:/", "mailto:", "file:/", "pin:", "bbm:", "bbmi:", "bbmapi-1-1:", "://"};
    final CharTrie<PrefixEntry> trie;

    public static final class PrefixEntry {
        public final InlineImageManager.ImageType imageType;
        public final int index;

        public PrefixEntry(int index, InlineImageManager.ImageType imageType) {
            this.index = index;
            this.imageType = imageType;
        }
    }

    public UrlPrefixTrie() {
        // Initial root capacity allows three forms per scheme.
        CharTrie<Boolean> schemesTrie = new CharTrie(SCHEMES.length * 3);
        String[] schemes = SCHEMES;
        int length = schemes.length;
        for (int i = 0; i < length; i++) {
            String scheme = schemes[i];
            schemesTrie.insert(scheme, Boolean.valueOf(true));
            schemesTrie.insert(scheme.toUpperCase(Locale.US), Boolean.valueOf(true));
            schemesTrie.insert(scheme.substring(0, 1).toUpperCase(Locale.US) + scheme.substring(1), Boolean.valueOf(true));
        }
        this.trie = new CharTrie(992, schemesTrie);
        this.trie.wholeWord = true;
    }

    /**
     * Entries with index -1 are never inserted.
     */
    final void addPrefix(String prefix, PrefixEntry e) {
        if (e.index != -1) {
            this.trie.insert(prefix, e);
        }
    }
}
