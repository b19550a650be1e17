// Plain stand-in for Sentry's native crash reporting (not served under this name); does nothing.
package io.sentry.android.ndk;

public final class SentryNdk {
    public static void a() {
    }
}
