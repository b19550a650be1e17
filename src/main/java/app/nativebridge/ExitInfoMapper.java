/*
 * Turns one process-exit record into a diagnostic map, or into null to drop it. Only Java crashes,
 * native crashes and ANRs on API 30 or later are kept, and each is tagged with a type and an error
 * class. Records whose id is already in seenIds are also dropped; the set is only read here, never
 * updated.
 */
package app.nativebridge;

import android.app.ApplicationExitInfo;
import android.os.Build;

import collections.MapFactory;
import core.ValuePair;

import java.util.Set;

import kotlin.jvm.functions.Function1;

// Maps a crash or ANR exit record to a diagnostic entry, skipping ids already seen.
public final class ExitInfoMapper implements Function1 {
    public final Set seenIds;

    public ExitInfoMapper(Set set) {
        this.seenIds = set;
    }

    public final Object invoke(Object value) {
        ApplicationExitInfo info = (ApplicationExitInfo) value;
        int reason = info.getReason();
        ValuePair kind = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (reason == ApplicationExitInfo.REASON_CRASH) {
                kind = new ValuePair("crash", "AndroidJavaCrash");
            } else {
                if (reason == ApplicationExitInfo.REASON_CRASH_NATIVE) {
                    kind = new ValuePair("native_crash", "AndroidNativeCrash");
                } else if (reason == ApplicationExitInfo.REASON_ANR) {
                    kind = new ValuePair("", "AndroidAnr");
                } else {
                    kind = null;
                }
            }
        }
        if (kind == null) {
            return null;
        }
        // The id joins the timestamp and the reason code. For example, a timestamp of 1000 gives
        // "android:1000:" followed by the reason code, so the same exit always maps to the same
        // id.
        String str =
                "android:" + info.getTimestamp() + ":" + info.getReason();
        if (this.seenIds.contains(str)) {
            return null;
        }
        return MapFactory.mapOf(
                new ValuePair[]{
                    new ValuePair("diagnosticId", str),
                    new ValuePair("type", kind.first),
                    new ValuePair("timestampMs", Long.valueOf(info.getTimestamp())),
                    new ValuePair("errorClass", kind.second),
                });
    }
}
