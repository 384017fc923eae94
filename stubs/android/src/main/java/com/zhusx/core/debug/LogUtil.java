// Stand-in for the unserved com.zhusx core library: debug logging.
package com.zhusx.core.debug;

import android.util.Log;

public class LogUtil {
    public static boolean DEBUG;
    public static int MAX_LENGTH = 3000;
    private static final String TAG = "LogUtil";

    /** Long messages are split into MAX_LENGTH pieces, since logcat cuts long lines. */
    public static void e(String msg) {
        if (!DEBUG) return;
        String s = String.valueOf(msg);
        for (int i = 0; i < s.length(); i += MAX_LENGTH) {
            Log.e(TAG, s.substring(i, Math.min(s.length(), i + MAX_LENGTH)));
        }
    }

    public static void e(Throwable t) {
        if (DEBUG) Log.e(TAG, "", t);
    }
}
