/*
 * Closes a resource on a failure path without letting a close failure replace the failure already
 * in flight.
 */
package streams;

import java.io.Closeable;

public abstract class IoUtils {

    // Closes after a failure; a failure to close is kept as suppressed by the first one.
    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        try {
            closeable.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
