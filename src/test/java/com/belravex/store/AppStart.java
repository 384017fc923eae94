/*
 * Boots the app the way a launcher would and records the first screen. The start test picks the
 * backend and reads the launcher component from the package manager. It drives that activity
 * through setup, then runs the main looper so startup requests and posted work settle. It prints
 * the visible texts and draws the decor view into a bitmap. When a dialog is up, it dims the
 * bitmap and draws the dialog centred over it, then writes the PNG.
 */
package com.belravex.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric against the backend
 * named by -Dstore.host (default: the stand-in server from stubs/ on a free port), then prints the screen that is
 * showing with its visible texts and saves a PNG of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String host = System.getProperty("store.host");
        // An absent or blank property uses Backend.server(), which also points the base host at
        // that server; any other value is used as the host as given.
        if (host == null || host.isEmpty()) Backend.server();
        else Constant.INSTANCE.setBASE_HOST(host);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // The condition is already true, so each wait only idles the looper once. The sequence is:
        // idle, one real second for background requests to finish, then idle again to deliver
        // their results.
        Backend.waitFor(() -> true);
        Thread.sleep(1000);
        Backend.waitFor(() -> true);

        View screen = activity.getWindow().getDecorView();
        Dialog dialog = Backend.dialog();
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println(Backend.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            System.out.println("Dialog:\n" + Backend.texts(dialogView));
            canvas.drawARGB(120, 0, 0, 0);
            // The offsets centre the dialog: a 1080-wide screen and an 800-wide dialog give a left
            // shift of 140.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }
}
