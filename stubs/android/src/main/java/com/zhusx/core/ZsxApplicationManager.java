// Stand-in for the unserved com.zhusx core library: keeps the Application for the library's helpers.
package com.zhusx.core;

import android.app.Application;

import com.zhusx.core.debug.LogUtil;

public class ZsxApplicationManager {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static Builder builder(Application app) {
        return new Builder(app);
    }

    public static class Builder {
        private final Application app;
        private boolean debug;

        Builder(Application app) {
            this.app = app;
        }

        public Builder setLogDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ZsxApplicationManager build() {
            application = app;
            LogUtil.DEBUG = debug;
            return new ZsxApplicationManager();
        }
    }
}
