package com.belravex.store;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravex.store.entity.store.StoreInfoEntity;
import com.belravex.store.entity.store.VdianInfoEntity;
import com.belravex.store.entity.user.UserEntity;
import com.belravex.store.manager.UserInfoManager;
import com.belravex.store.network.Api;
import com.belravex.store.network.LoadData;
import com.belravex.store.stub.StubServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import kotlin.Pair;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: one stand-in backend per sandbox, the app pointed at it, and waiting on the main looper. */
public final class Backend {
    private static StubServer server;
    private static String testClass;

    private Backend() {
    }

    /**
     * Starts the stand-in server once and points Constant.BASE_HOST at it before the first request; each test class
     * starts from the seeded state.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            Constant.INSTANCE.setBASE_HOST(server.url());
        }
        String current = "";
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (e.getClassName().endsWith("Test")) current = e.getClassName();
        }
        if (!current.equals(testClass)) {
            testClass = current;
            server.reset();
        }
        return server;
    }

    /**
     * Logs the account in (password 123456) through the app's own Login request, then loads its store records
     * (StoreInfo, VInfo) as the main screens do.
     */
    public static void login(String account) {
        server();
        UserInfoManager.INSTANCE.setUser(null);
        UserInfoManager.INSTANCE.setVStore(null);
        UserInfoManager.INSTANCE.setStore(null);
        new LoadData<UserEntity>(Api.Login)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setUser(r.getData()),
                new Pair<>("username", account), new Pair<>("password", "123456"));
        waitFor(UserInfoManager.INSTANCE::isLogin);
        new LoadData<StoreInfoEntity>(Api.StoreInfo)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setVStore(r.getData()));
        new LoadData<VdianInfoEntity>(Api.VInfo)._refreshDataWithExtra(r -> UserInfoManager.INSTANCE.setStore(r.getData()));
        waitFor(() -> UserInfoManager.INSTANCE.getVStore() != null && UserInfoManager.INSTANCE.getStore() != null);
    }

    /**
     * Runs the main looper, its clock moving on so delayed posts and layout passes happen, until the condition holds,
     * letting background requests finish.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("condition not met in time; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    /** The first list row (direct child of the list) showing the text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in\n" + texts(list));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All texts shown under a view, joined by newlines. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
