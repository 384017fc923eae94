// Stand-in for the unserved com.zhusx core library: runs work off the main thread.
package com.zhusx.core.helper;

import android.os.Handler;
import android.os.Looper;

import com.zhusx.core.interfaces.ILoadingCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class _Subscribes {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** doInBackground runs on a worker thread; onComplete or onError then runs on the main thread. */
    public static <T> void subscribe(final ILoadingCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            try {
                final T data = callback.doInBackground();
                main.post(() -> callback.onComplete(data));
            } catch (final Throwable e) {
                main.post(() -> callback.onError(e));
            }
        });
    }
}
