package com.lorlebex.scan;

/**
 * Byte-array substring search using the Knuth-Morris-Pratt prefix table.
 */
public final class KmpMatcher {
    /**
     * find the starting index in the text[] that matches the search pattern[]
     * @param text text to be searched in
     * @param pattern search string
     * @return the starting index in the text[] where a match occurs. -1 if no match
     */
    public static int indexOfPattern(byte[] text, byte[] pattern) {
        // Pre process the search pattern
        int patternLength = pattern.length;
        // next[i] is the length of the longest proper prefix of pattern that is also a suffix of
        // pattern[0..i]. The pattern must be non-empty.
        int[] next = new int[patternLength];

        int j = 0;
        for (int i = 1; i < patternLength; i++) {
            while (j > 0 && pattern[j] != pattern[i]) j = next[j - 1];

            if (pattern[j] == pattern[i]) j++;

            next[i] = j;
        }

        // Search
        j = 0;
        // The whole of text is scanned.
        for (int i = 0; i < text.length; i++) {
            while (j > 0 && pattern[j] != text[i]) j = next[j - 1];

            if (pattern[j] == text[i]) j++;

            if (j == patternLength) return i - patternLength + 1;
        }

        return -1;
    }
}
