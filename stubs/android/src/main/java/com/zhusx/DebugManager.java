// Stand-in for the unserved com.zhusx library: debug helper set up at application start.
package com.zhusx;

import android.app.Application;

import com.zhusx.core.debug.LogUtil;

public class DebugManager {
    /** In debug mode uncaught exceptions are also written to the log. */
    public static void init(Application app) {
        if (!LogUtil.DEBUG) return;
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            LogUtil.e(e);
            if (old != null) old.uncaughtException(t, e);
        });
    }
}
