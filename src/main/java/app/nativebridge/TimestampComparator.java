/*
 * Comparator with two modes chosen at construction: mode 0 compares colon-separated id strings,
 * and any other mode compares maps. In both modes the second argument's value is compared against
 * the first's, which reverses ascending order.
 */
package app.nativebridge;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import text.NumberUtils;
import text.StringUtils;
import util.Ordering;

// Orders newest first: mode 0 by the number in the second split field, otherwise by "timestampMs".
public final class TimestampComparator implements Comparator {
    public final int mode;

    public TimestampComparator(int i) {
        this.mode = i;
    }

    public final int compare(Object lhs, Object next) {
        switch (this.mode) {
            case 0:
                // A missing or non-numeric second field counts as 0. For ids shaped like
                // "android:1000:4" that field is the timestamp 1000, so "android:2000:4" sorts
                // before "android:1000:4".
                String str = (String) next;
                str.getClass();
                List parts = StringUtils.split(str, new char[]{':'});
                String str2 = parts.size() > 1 ? (String) parts.get(1) : null;
                Long parsed = str2 != null ? NumberUtils.toLongOrNull(str2) : null;
                long longValue = parsed != null ? parsed.longValue() : 0L;
                String str3 = (String) lhs;
                str3.getClass();
                List parts2 = StringUtils.split(str3, new char[]{':'});
                String str4 = parts2.size() > 1 ? (String) parts2.get(1) : null;
                Long parsed2 = str4 != null ? NumberUtils.toLongOrNull(str4) : null;
                return Ordering.compareValues(
                        Long.valueOf(longValue),
                        Long.valueOf(parsed2 != null ? parsed2.longValue() : 0L));
            default:
                // Each map must hold a Long under "timestampMs"; a missing value throws
                // NullPointerException at getClass().
                Object obj = ((Map) next).get("timestampMs");
                obj.getClass();
                Long l = (Long) obj;
                Object obj2 = ((Map) lhs).get("timestampMs");
                obj2.getClass();
                return Ordering.compareValues(l, (Long) obj2);
        }
    }
}
