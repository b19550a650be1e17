/*
 * Predicate over process-exit records that keeps only those whose timestamp lies between
 * minTimestamp and the current time, both ends inclusive; records stamped in the future are
 * rejected.
 */
package app.nativebridge;

import android.app.ApplicationExitInfo;

import kotlin.jvm.functions.Function1;

public final class ExitTimestampFilter implements Function1 {
    public final long minTimestamp;

    public ExitTimestampFilter(long minTimestamp) {
        this.minTimestamp = minTimestamp;
    }

    public final Object invoke(Object p) {
        ApplicationExitInfo applicationExitInfo = (ApplicationExitInfo) p;
        long currentTimeMillis = System.currentTimeMillis();
        long timestamp = applicationExitInfo.getTimestamp();
        return this.minTimestamp <= timestamp && timestamp <= currentTimeMillis;
    }
}
