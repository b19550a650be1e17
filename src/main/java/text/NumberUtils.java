/*
 * Parses decimal text into a long without throwing.
 */
package text;

public abstract class NumberUtils {

    // The decimal value of the text, or null when it is not a long.
    public static Long toLongOrNull(String text) {
        try {
            // Null, empty or overflowing text makes parseLong throw NumberFormatException, which
            // becomes null.
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
