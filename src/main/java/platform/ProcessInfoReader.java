/*
 * Reads the system's record of how this package's processes ended.
 */
package platform;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.List;

public abstract class ProcessInfoReader {

    // Every recorded exit of the package's processes, newest first.
    public static List<ApplicationExitInfo> historicalExitReasons(ActivityManager manager, String packageName) {
        // A pid of 0 and a limit of 0 mean every process and no cap; the call needs API level 30.
        return manager.getHistoricalProcessExitReasons(packageName, 0, 0);
    }
}
