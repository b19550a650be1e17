/*
 * Text helpers that scan characters directly: trim and isBlank share one whitespace test, and
 * split works without regular expressions.
 */
package text;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers; whitespace is any Java whitespace or space character.
 */
public abstract class StringUtils {

    private static boolean isWhitespace(char c) {
        // isSpaceChar adds Unicode space separators, such as the no-break space, that isWhitespace
        // leaves out.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && isWhitespace(text.charAt(start))) {
            start++;
        }
        // This loop stops at start, so all-whitespace text yields an empty subsequence rather than
        // a crossed range.
        while (end > start && isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(start, end);
    }

    public static boolean isBlank(CharSequence text) {
        return trim(text).length() == 0;
    }

    // The text after the last delimiter, or the whole text when there is none.
    public static String afterLast(String text, char delimiter) {
        // lastIndexOf gives -1 when the delimiter is absent, so the substring starts at 0; "a/b/c"
        // with '/' gives "c".
        return text.substring(text.lastIndexOf(delimiter) + 1);
    }

    // The first count characters, or the whole text when it is shorter.
    public static String take(int count, String text) {
        // A negative count makes substring throw.
        return text.substring(0, Math.min(count, text.length()));
    }

    public static boolean contains(CharSequence text, CharSequence part, boolean ignoreCase) {
        String haystack = text.toString();
        String needle = part.toString();
        if (ignoreCase) {
            // Lower-casing uses the default locale, so case folding follows the device's language.
            haystack = haystack.toLowerCase();
            needle = needle.toLowerCase();
        }
        // An empty part always matches.
        return haystack.contains(needle);
    }

    // Splits at every occurrence of any of the delimiters; no delimiters leave the text whole.
    public static List<String> split(String text, char[] delimiters) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        // Each character is checked against every delimiter, so "a,,b" split at ',' gives "a", "",
        // "b".
        for (int i = 0; i < text.length(); i++) {
            for (char delimiter : delimiters) {
                if (text.charAt(i) == delimiter) {
                    parts.add(text.substring(start, i));
                    start = i + 1;
                    break;
                }
            }
        }
        // The tail is always added, so the result is never empty: "" gives [""], and "a," gives
        // ["a", ""].
        parts.add(text.substring(start));
        return parts;
    }

    public static String defaultIfNull(String text) {
        return text == null ? "" : text;
    }
}
