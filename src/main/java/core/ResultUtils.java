/*
 * Only a FailureResult yields a throwable, so a success whose value is null also gives null.
 */
package core;

public abstract class ResultUtils {

    // What a failed outcome threw, or null for any other value.
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof FailureResult ? ((FailureResult) result).exception : null;
    }
}
