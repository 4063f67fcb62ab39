/*
 * Character trie that maps strings to values and finds the leftmost, longest match in a text. Each
 * node is a SparseArray keyed by character code, and key 0 holds the value of a string that ends
 * at that node. An optional fallback trie is tried at each position. When it matches, any match
 * already begun is returned; otherwise the fallback text is stepped over, and in whole-word mode
 * so is the rest of that word, so nothing inside it can match.
 */
package com.norvanor.util.inlineimage;

import android.util.SparseArray;

import com.google.common.base.Optional;

public final class CharTrie<T> {
    /**
     * Trie whose matches mark text to step over rather than report; null means there is no such
     * text.
     */
    private final CharTrie<Boolean> fallback;
    private final SparseArray<Object> root;
    /**
     * Set by the owner after construction; it only changes what is skipped after a fallback match.
     */
    boolean wholeWord = false;

    public static final class TrieMatch<T> {
        /**
         * start is the first matched character and end the index just past the last one, as used
         * for span bounds.
         */
        public int end;
        public int start;
        public T value;

        public TrieMatch(int start, int end, T value) {
            this.start = start;
            this.end = end;
            this.value = value;
        }
    }

    public CharTrie(int capacity) {
        this(capacity, null);
    }

    public CharTrie(int capacity, CharTrie<Boolean> fallback) {
        this.root = new SparseArray(capacity);
        this.fallback = fallback;
    }

    /**
     * A space ends the current word: the value is stored at the node reached so far and insertion
     * continues from the root, so "a b" maps both "a" and "b" to the value. Inserting the same
     * string again replaces its value.
     */
    public final void insert(String str, T value) {
        int length = str.length();
        SparseArray<Object> tree = this.root;
        int i = 0;
        while (i < length) {
            SparseArray sparseArray;
            char c = str.charAt(i);
            if (c == ' ') {
                tree.put(0, value);
                sparseArray = this.root;
            } else {
                sparseArray = (SparseArray) tree.get(Integer.valueOf(c).intValue());
                if (sparseArray == null) {
                    sparseArray = new SparseArray(5);
                    tree.put(Integer.valueOf(c), sparseArray);
                }
            }
            i++;
            tree = sparseArray;
        }
        tree.put(0, value);
    }

    /**
     * Follows the trie character by character from start, remembering the value of the last node
     * passed that held one (prev) and, in start, the index just after it. When no child fits, it
     * returns the current node's value, else prev, else it restarts one index later from the root.
     * Example with ":)" and ":-)" in the trie and text "hi :)": candidates at 0, 1 and 2 fail, and
     * the candidate at 3 reaches the end of the text on ')', giving start 3 and end 5.
     */
    public final Optional<TrieMatch<T>> match(CharSequence str, int start, int end) {
        SparseArray tree = this.root;
        int length = str.length();
        Object prev = null;
        int pos = start;
        int matchStart = start;
        while (pos < length) {
            Optional<TrieMatch<Boolean>> fallbackMatch;
            if (this.fallback == null) {
                fallbackMatch = Optional.absent();
            } else {
                // Passing pos + 1 as end makes the fallback try only a candidate that begins
                // exactly at pos.
                fallbackMatch = this.fallback.match(str, pos, pos + 1);
            }
            int nextMatchStart;
            if (fallbackMatch.isPresent()) {
                TrieMatch matchChar = fallbackMatch.get();
                // A scheme found after a match has begun ends that match at its last complete
                // value.
                if (prev != null) {
                    return Optional.of(new TrieMatch(matchStart, start, prev));
                }
                start = matchChar.end;
                // In whole-word mode, text following a fallback match is skipped up to the next whitespace
                if (this.wholeWord && start < length) {
                    for (char c = str.charAt(start); start < length && !Character.isWhitespace(c); c = str.charAt(start), start++) {
                    }
                }
                matchStart = start - 1;
                tree = this.root;
                nextMatchStart = start;
                prev = null;
            } else {
                char c = str.charAt(pos);
                SparseArray result;
                // '\0' is never followed as a child because key 0 is where values are stored.
                if (c == '\0') {
                    result = null;
                } else {
                    result = (SparseArray) tree.get(Integer.valueOf(c).intValue());
                }
                if (result == null) {
                    Object match = tree.get(0);
                    if (match != null) {
                        return Optional.of(new TrieMatch(matchStart, pos, match));
                    }
                    if (prev != null) {
                        return Optional.of(new TrieMatch(matchStart, start, prev));
                    }
                    // Once the candidate beginning at end - 1 has failed, no later start is tried.
                    if (matchStart >= end - 1) {
                        return Optional.absent();
                    }
                    start = matchStart + 1;
                    tree = this.root;
                    nextMatchStart = start;
                    prev = null;
                } else if (result.size() > 0 && result.get(0) != null) {
                    prev = result.get(0);
                    start = pos + 1;
                    nextMatchStart = matchStart;
                    tree = result;
                    matchStart = pos;
                } else {
                    nextMatchStart = matchStart;
                    tree = result;
                    matchStart = pos;
                }
            }
            // matchStart is reused as scratch: each branch leaves in it the index before the next
            // character to read and saves the candidate's real start in nextMatchStart, which the
            // next line restores.
            pos = matchStart + 1;
            matchStart = nextMatchStart;
        }
        // At the end of the text, a value at the current node wins over the shorter remembered
        // one.
        Object lastMatch = tree.get(0);
        if (lastMatch != null) {
            return Optional.of(new TrieMatch(matchStart, length, lastMatch));
        }
        if (prev != null) {
            return Optional.of(new TrieMatch(matchStart, start, prev));
        }
        return Optional.absent();
    }
}
