// Stand-in for the unserved com.zhusx core library: blocking HTTP download with progress.
package com.zhusx.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.zhusx.core.interfaces.IProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class _Requests {
    private final String url;
    private IProgress progress;

    private _Requests(String url) {
        this.url = url;
    }

    public static _Requests create(String url) {
        return new _Requests(url);
    }

    /** Receives the percent done (0-100) on the main thread, once per change; null for none. */
    public _Requests progressListener(IProgress l) {
        progress = l;
        return this;
    }

    /**
     * Downloads the url into file on the calling thread. The body goes to a temporary file that
     * replaces file only when complete; a failed response or I/O error is thrown.
     */
    public void toFile(File file) throws IOException {
        Handler main = new Handler(Looper.getMainLooper());
        File tmp = new File(file.getPath() + ".tmp");
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
            final long total = response.body().contentLength();
            long done = 0;
            int last = -1;
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    final long size = done;
                    if (progress != null && percent != last) {
                        last = percent;
                        main.post(() -> progress.onProgress(percent, size, total));
                    }
                }
            }
        }
        if (!tmp.renameTo(file)) throw new IOException("cannot write " + file);
    }
}
