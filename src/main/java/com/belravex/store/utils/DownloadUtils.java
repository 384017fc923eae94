/*
 * Downloads a list of URLs into the app cache directory behind a horizontal ProgressDialog, saves
 * each resulting file to the device gallery as a bitmap, and then hands the file list to the
 * caller's consumer. Each public entry point requests WRITE_EXTERNAL_STORAGE below Android Q and
 * goes straight on from Q upward. The private workers download inside a background loading
 * callback, reuse a file already cached under the same derived name, and post counter updates to
 * the main looper. The material variant prefixes file names with the item id and, when the item
 * has a QR code, fills the first slot with a QR image fetched from the API instead of the first
 * URL.
 */
package com.belravex.store.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.belravex.store.base.BaseActivity;
import com.belravex.store.entity.goods.MaterialListEntity;
import com.belravex.store.network.ApiService;
import com.belravex.store.network.Retrofits;
import com.zhusx.core.helper._Subscribes;
import com.zhusx.core.interfaces.IComplete;
import com.zhusx.core.interfaces.ILoadingCallback;
import com.zhusx.core.interfaces.IProgress;
import com.zhusx.core.manager._FileManager;
import com.zhusx.core.utils._Bitmaps;
import com.zhusx.core.utils._Files;
import com.zhusx.core.utils._Permissions;
import com.zhusx.core.utils._Requests;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class DownloadUtils {

    /**
     * Progress runs in one of two modes: with one URL the dialog spans 0 to 100 and the request
     * listener feeds it percentages, while with several URLs the max is the URL count and the
     * counter moves once per downloaded file, so three URLs step through 1, 2 and 3 of 3.
     */
    private static
    void tryDownloadToDir(final Context context, final boolean isVideo, final List<String> urls, final IComplete<List<File>> consumer) {
        final ProgressDialog loading = new ProgressDialog(context);
        loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loading.setMessage("下载中...");
        IProgress listener = null;
        if (urls.size() == 1) {
            loading.setMax(100);
            listener = new IProgress() {
                @Override
                public void onProgress(int currentProgress, long currentSize, long totalSize) {
                    loading.setProgress(currentProgress);
                }
            };
        } else {
            // The two placeholders are filled with the current progress and the max, giving an
            // item-of-total counter in place of the default number format.
            loading.setProgressNumberFormat("第 %1d 张,共 %2d 张");
            loading.setMax(urls.size());
        }
        loading.show();

        // The listener is copied into a final local so the anonymous callback can capture it; with
        // several URLs it stays null, so those requests report no byte progress.
        final IProgress finalListener = listener;
        _Subscribes.subscribe(new ILoadingCallback<List<File>>() {

            @Override
            public List<File> doInBackground() throws Exception {
                List<File> files = new ArrayList<>();
                File dir = _FileManager.getCacheDir();
                // The loop runs in the background callback, so dialog updates are posted through a
                // main-looper handler rather than applied directly.
                final Handler handler = new Handler(Looper.getMainLooper());
                for (int i = 0; i < urls.size(); i++) {
                    String postfix = "";
                    // The extension is the text after the last dot of the last path segment,
                    // lowercased, so ".../a.PNG" gives "png". A URL ending in a dot, or whose last
                    // segment has no dot, gives an empty extension and falls back below.
                    int lastIndex = urls.get(i).lastIndexOf(".");
                    if (lastIndex == -1 || lastIndex < urls.get(i).lastIndexOf("/")) postfix = "";
                    else postfix = urls.get(i).substring(lastIndex + 1).toLowerCase();
                    if (TextUtils.isEmpty(postfix)) postfix = isVideo ? "mp4" : "jpg";
                    // Naming the file by the URL's hash plus its extension means a repeat download
                    // of the same URL hits the exists check below and skips the network.
                    String name = urls.get(i).hashCode() + "." + postfix;
                    File file = new File(dir, name);
                    // A cached file is added without posting a counter update, so the counter can
                    // stop short of the max when some files were already present.
                    if (file.exists()) {
                        files.add(file);
                        continue;
                    }
                    _Requests.create(urls.get(i))
                            .progressListener(finalListener)
                            .toFile(file);
                    // A request that leaves no file behind is left out, so the returned list can
                    // be shorter than urls.
                    if (file.exists()) files.add(file);
                    final int finalI = i;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading.setProgress(finalI + 1);
                        }
                    });
                }
                return files;
            }

            @Override
            public void onComplete(List<File> data) {
                // Every returned file, cached or freshly downloaded, is decoded as a bitmap and
                // written to the gallery before the consumer receives the list.
                for (int i = 0; i < data.size(); i++) {
                    File file = data.get(i);
                    Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                    _Bitmaps.saveBitmapToGallery(context, bm);
                }
                consumer.complete(data);
                // The dialog stays up until the consumer has returned.
                loading.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                // On failure the consumer is not called; the user only sees a short toast.
                loading.dismiss();
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Public entry for plain downloads: from Android Q the worker runs at once without a storage
     * permission request, while on older versions it runs only after the user grants
     * WRITE_EXTERNAL_STORAGE.
     */
    public static void downloadToDir(final BaseActivity activity, final boolean isVideo, final List<String> urls, final IComplete<List<File>> consumer) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            tryDownloadToDir(activity, isVideo, urls, consumer);
        } else {
            _Permissions._requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new _Permissions.PermissionRequest() {
                @Override
                public void allowPermission(String... permissions) {
                    tryDownloadToDir(activity, isVideo, urls, consumer);
                }

                // If the permission is refused nothing runs, so no dialog appears and the consumer
                // is never called.
                @Override
                public void notAllowedPermission(String... permissions) {
                }
            });
        }
    }


    /**
     * Follows the same flow as tryDownloadToDir, except that file names start with the item id,
     * the fallback extension is always jpg, and an item with a QR code gets a server-generated QR
     * image in the first slot instead of a download of the first URL.
     */
    private static
    void tryDownloadMaterialToDir(final Context context, final MaterialListEntity.Item item, final List<String> urls, final IComplete<List<File>> consumer) {
        final ProgressDialog loading = new ProgressDialog(context);
        loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loading.setMessage("下载中...");
        IProgress listener = null;
        if (urls.size() == 1) {
            loading.setMax(100);
            listener = new IProgress() {
                @Override
                public void onProgress(int currentProgress, long currentSize, long totalSize) {
                    loading.setProgress(currentProgress);
                }
            };
        } else {
            loading.setProgressNumberFormat("第 %1d 张,共 %2d 张");
            loading.setMax(urls.size());
        }
        loading.show();

        final IProgress finalListener = listener;
        _Subscribes.subscribe(new ILoadingCallback<List<File>>() {

            @Override
            public List<File> doInBackground() throws Exception {
                List<File> files = new ArrayList<>();
                final Handler handler = new Handler(Looper.getMainLooper());
                for (int i = 0; i < urls.size(); i++) {
                    String postfix = "";
                    // The extension is taken with the same last-dot-after-last-slash rule as in
                    // tryDownloadToDir.
                    int lastIndex = urls.get(i).lastIndexOf(".");
                    if (lastIndex == -1 || lastIndex < urls.get(i).lastIndexOf("/")) postfix = "";
                    else postfix = urls.get(i).substring(lastIndex + 1).toLowerCase();
                    if (TextUtils.isEmpty(postfix)) postfix = "jpg";
                    // The id prefix keeps files of different materials apart even when they share
                    // a URL; for example, an id of 42 and a URL hash of 123 give the name
                    // 42_123.jpg.
                    String name = item.getId() + "_" + urls.get(i).hashCode() + "." + postfix;
                    File file = new File(_FileManager.getCacheDir(), name);
                    // The QR branch has no cache check, so the QR image is requested again on
                    // every call.
                    if (i == 0 && item.getHasQrcode()) {
                        JSONObject json = new JSONObject();
                        json.put("qrCodeType", "MATERIAL");
                        json.put("otherCode1", item.getId());
                        // The request body is a JSON string carrying the type MATERIAL and the
                        // item id; execute() blocks until the response arrives, on the same
                        // background thread as the loop.
                        Response<ResponseBody> response = Retrofits.Companion.createApi(ApiService.class)
                                .getGoodsQRCode(json.toString()).execute();
                        // An unsuccessful response adds nothing and leaves the counter where it
                        // was, so the first slot is simply absent from the result.
                        if (response.isSuccessful()) {
                            _Files.saveToFile(response.body().byteStream(), file.getPath());
                            if (file.exists()) files.add(file);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is set to 1 because the QR image always occupies
                                    // the first slot.
                                    loading.setProgress(1);
                                }
                            });
                        }
                    } else if (file.exists()) {
                        // Other slots reuse a cached file without a download or a counter update.
                        files.add(file);
                    } else {
                        _Requests.create(urls.get(i))
                                .progressListener(finalListener)
                                .toFile(file);
                        if (file.exists()) files.add(file);
                        final int finalI = i;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loading.setProgress(finalI + 1);
                            }
                        });
                    }
                }
                return files;
            }

            @Override
            public void onComplete(List<File> data) {
                for (int i = 0; i < data.size(); i++) {
                    File file = data.get(i);
                    Bitmap bm = BitmapFactory.decodeFile(file.getPath());
                    _Bitmaps.saveBitmapToGallery(context, bm);
                }
                consumer.complete(data);
                loading.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                loading.dismiss();
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies the same permission gate as downloadToDir, then runs the material worker.
     */
    public static void downloadMaterialToDir(final BaseActivity activity, final MaterialListEntity.Item item, final List<String> urls, final IComplete<List<File>> consumer) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            tryDownloadMaterialToDir(activity, item, urls, consumer);
        } else {
            _Permissions._requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new _Permissions.PermissionRequest() {
                @Override
                public void allowPermission(String... permissions) {
                    tryDownloadMaterialToDir(activity, item, urls, consumer);
                }

                @Override
                public void notAllowedPermission(String... permissions) {
                }
            });
        }
    }
}
