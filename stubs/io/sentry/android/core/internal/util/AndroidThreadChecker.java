// Plain stand-in for Sentry's Android thread checker (not served under this name); does nothing.
package io.sentry.android.core.internal.util;

public final class AndroidThreadChecker {
    public static void a() {
    }
}
