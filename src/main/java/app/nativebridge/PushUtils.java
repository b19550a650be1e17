/*
 * Validation helpers for push tokens and event ids, plus a store for push payloads found in an
 * intent's extras. storePushOpen reads a JSON payload, validates its eventId, and appends
 * {eventId, deepLink} to a JSON array kept in private shared preferences under "pending". It
 * relies on parseJsonArray so that a missing or corrupt stored array does not stop it.
 */
package app.nativebridge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import collections.ArraySequence;
import collections.ExtrasLookup;
import core.FailureResult;
import core.ResultUtils;
import checks.Equality;
import ranges.IntSpan;
import ranges.IntSpanIterator;
import sequences.FilteredIterator;
import sequences.FilteredSequence;
import sequences.IsNull;
import sequences.MappedSequence;
import text.StringUtils;
import util.Ordering;

import java.util.Collection;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;

import top.galmetor.app.MainActivity;

public abstract class PushUtils {
    public static final int FLAG_NONE = 0;

    // 20 to 128 characters of letters, digits, '_' or '-', not all digits.
    public static boolean isValidToken(String str) {
        // The token is trimmed first, so surrounding whitespace doesn't count toward the length.
        // The first loop only looks for a non-digit; once one is found, the second loop checks
        // every character. For example, twenty digits return false, while
        // "abc_DEF-123456789012345" (23 characters) returns true. Character.isLetterOrDigit also
        // accepts non-ASCII letters and digits.
        String obj = StringUtils.trim(str).toString();
        int length = obj.length();
        if (20 <= length && length < 129) {
            int i = 0;
            while (i < obj.length()) {
                char charAt = obj.charAt(i);
                if (!Character.isDigit(charAt)) {
                    int j = 0;
                    while (j < obj.length()) {
                        char c = obj.charAt(j);
                        if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') {
                            return false;
                        }
                        j++;
                    }
                    return true;
                }
                i++;
            }
            return false;
        }
        return false;
    }

    public static boolean isValidEventId(String str) {
        // Unlike isValidToken there is no trim here; the caller trims. The length must be 10 to
        // 100, and every character must be a letter, digit, '_' or '-', where non-ASCII letters
        // also pass.
        int length = str.length();
        if (10 <= length && length < 101) {
            int i = 0;
            while (i < str.length()) {
                char charAt = str.charAt(i);
                if (!Character.isLetterOrDigit(charAt) && charAt != '_' && charAt != '-') {
                    return false;
                }
                i++;
            }
            return true;
        }
        return false;
    }

    public static JSONArray parseJsonArray(String str) {
        Object result;
        try {
            // A null input is read as "[]". Any parse failure is caught and replaced by a new
            // empty array, so a corrupt stored value resets the queue instead of propagating.
            result = new JSONArray(str == null ? "[]" : str);
        } catch (Throwable th) {
            result = new FailureResult(th);
        }
        if (ResultUtils.exceptionOrNull(result) != null) result = new JSONArray();
        return (JSONArray) result;
    }

    // Queues the event id and deep link of a push payload from the intent extras,
    // skipping ids already queued and keeping at most the newest ten entries.
    public static void storePushOpen(MainActivity activity, Intent intent) {
        try {
            if (intent == null) return;
            Bundle bundle = intent.getExtras();
            if (bundle == null) return;
            // Both key spellings are tried in this order. Null values are filtered out before the
            // loop below picks the first non-blank one.
            String[] strArr = {"custom_content", "customContent"};
            ArraySequence keys = new ArraySequence(0, strArr);
            ExtrasLookup lookup = new ExtrasLookup(1, bundle);
            MappedSequence values = new MappedSequence(keys, lookup, 1);
            IsNull predicate = new IsNull(1);
            FilteredSequence filtered = new FilteredSequence(values, false, predicate);
            FilteredIterator iterator = new FilteredIterator(filtered);
            // First non-blank payload among the candidate keys.
            Object candidate;
            do {
                // If every candidate is blank or none exists, candidate becomes null and the
                // method returns without storing anything.
                if (!iterator.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = iterator.next();
            } while (StringUtils.isBlank((String) candidate));
            String str = (String) candidate;
            if (str == null) return;

            Object parsed;
            try {
                parsed = new JSONObject(str);
            } catch (Throwable th) {
                parsed = new FailureResult(th);
            }
            // Malformed JSON is treated like a missing payload.
            if (parsed instanceof FailureResult) parsed = null;
            JSONObject payload = (JSONObject) parsed;
            if (payload == null) return;

            String obj = StringUtils.trim(payload.optString("eventId")).toString();
            if (!isValidEventId(obj)) return;

            // A missing or JSON-null deepLink becomes "", which is then trimmed and cut to 500
            // characters. A blank result is stored as JSON null.
            String optString = payload.isNull("deepLink") ? "" : payload.optString("deepLink");
            String obj2 = StringUtils.take(500, StringUtils.trim(optString).toString());

            JSONObject put =
                    new JSONObject()
                            .put("eventId", obj)
                            .put(
                                    "deepLink",
                                    StringUtils.isBlank(obj2) ? JSONObject.NULL : obj2);

            SharedPreferences sharedPreferences =
                    activity.getApplicationContext()
                            .getSharedPreferences("galmetor.mobile.push.open.v1", Context.MODE_PRIVATE);
            JSONArray pending = parseJsonArray(sharedPreferences.getString("pending", null));
            // Scans every queued entry for the same eventId. The iterator is advanced by hand:
            // nextValue steps until it reaches last, and then hasNext is cleared. Entries that are
            // not JSON objects compare as null.
            IntSpan indices = Ordering.until(0, pending.length());
            boolean alreadyQueued = false;
            if (!(indices instanceof Collection) || !((Collection) indices).isEmpty()) {
                IntSpanIterator it = (IntSpanIterator) indices.iterator();
                while (it.hasNext) {
                    int index = it.nextValue;
                    if (index == it.last) {
                        if (!it.hasNext) {
                            throw new NoSuchElementException();
                        }
                        it.hasNext = false;
                    } else {
                        it.nextValue = it.step + index;
                    }
                    JSONObject optJSONObject = pending.optJSONObject(index);
                    if (Equality.same(
                            optJSONObject != null ? optJSONObject.optString("eventId") : null,
                            obj)) {
                        alreadyQueued = true;
                        break;
                    }
                }
            }
            if (!alreadyQueued) {
                // The new entry goes to the end, and the oldest entries are dropped from index 0.
                // For example, ten queued entries plus one new one make eleven, so the first is
                // removed. A duplicate id writes nothing.
                pending.put(put);
                while (pending.length() > 10) {
                    pending.remove(0);
                }
                sharedPreferences.edit().putString("pending", pending.toString()).apply();
            }
        } catch (Throwable th) {
            // JSONObject.put declares the checked JSONException. sneakyThrow rethrows it, or any
            // other throwable, unchanged and without declaring it; the outer throw only marks this
            // path as ending.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
