/*
 * Tests whether an array of language codes contains a given code.
 */
package app.utils;

/** Helpers for lists of language codes. */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** Whether the list holds the language; blanks around each code are ignored. */
    public static boolean contains(String[] languages, String language) {
        for (String s : languages) {
            // Only the array entries are trimmed, not the argument, so " en" in the array matches
            // "en", but the argument "en " matches nothing. An empty array gives false.
            if (s.trim().equals(language)) {
                return true;
            }
        }
        return false;
    }
}
