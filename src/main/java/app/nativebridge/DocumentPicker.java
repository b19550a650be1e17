/*
 * Launches the system document picker for one file and turns a picked content URI into a file
 * name. openPicker allows one pick at a time. It keeps the result callback and the image flag in
 * static fields, which stay set after a successful launch, and it clears them itself only when the
 * launch fails. resolveDisplayName prefers the provider's display name and falls back to the URI
 * path.
 */
package app.nativebridge;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import channel.ResultCallback;
import sets.SetFactory;
import text.StringUtils;

import java.util.Set;

import top.galmetor.app.MainActivity;

// Opens the system document picker for ledger files and resolves picked file names.
public abstract class DocumentPicker {
    public static ResultCallback pendingCallback;
    public static boolean allowImages;

    public static final Set allowedExtensions = SetFactory.setOf(new String[]{"csv", ""});

    public static String resolveDisplayName(MainActivity activity, String str) {
        Uri parsed = Uri.parse(str);
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = activity.getContentResolver();
            String[] strArr = {"_display_name"};
            // Only the display-name column is requested. The cursor may be null or empty, and the
            // finally block closes it even on the early return.
            cursor = contentResolver.query(
                    parsed, strArr, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("_display_name");
                if (columnIndex >= 0) {
                    String string = cursor.getString(columnIndex);
                    String obj = string != null ? StringUtils.trim(string).toString() : null;
                    if (obj == null) {
                        obj = "";
                    }
                    // Keep only the last segment, whichever separator the name contains.
                    if (obj.length() > 0) {
                        // For example, "docs/sub\book.csv" loses everything up to the last '/' and
                        // then up to the last backslash, leaving "book.csv".
                        return StringUtils.afterLast(StringUtils.afterLast(obj, '/'), '\\');
                    }
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        // Reached when no usable display name was found, so the URI's last path segment is used
        // instead. A blank segment falls through to the fixed default name.
        String lastPathSegment = parsed.getLastPathSegment();
        String obj2 = lastPathSegment != null ? StringUtils.afterLast(lastPathSegment, '/') : null;
        if (obj2 != null && StringUtils.isBlank(obj2)) {
            obj2 = null;
        }
        return obj2 != null ? obj2 : "ledger.csv";
    }

    public static void openPicker(MainActivity activity, ResultCallback callback, boolean includeImages) {
        // A non-null pending callback means a picker is already open, so the new caller is refused
        // and the first request keeps its slot.
        if (pendingCallback != null) {
            callback.error("in_progress", "A ledger file picker is already open", null);
            return;
        }
        pendingCallback = callback;
        allowImages = includeImages;
        Intent putExtra = new Intent("android.intent.action.OPEN_DOCUMENT")
                .addCategory("android.intent.category.OPENABLE")
                .setType("*/*")
                .putExtra(
                        "android.intent.extra.MIME_TYPES",
                        includeImages
                                ? new String[]{
                                        "application/pdf", "image/jpeg", "image/png",
                                        "",
                                }
                                : new String[]{
                                        "text/csv", "text/comma-separated-values",
                                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                                })
                .putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
        try {
            activity.startActivityForResult(putExtra, 47031);
        } catch (Exception unused) {
            // The launch failed, so the slot is freed; otherwise every later call would be refused
            // as in_progress.
            pendingCallback = null;
            callback.error("unavailable", "No document picker is available", null);
        }
    }
}
