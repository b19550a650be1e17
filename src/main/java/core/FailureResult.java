/*
 * Carries a thrown value as an ordinary object, so ResultUtils can tell it from a success by its
 * type.
 */
package core;

// The failed outcome of a call, holding what it threw.
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
