package com.belravex.store.ui.goods;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.manager.UserInfoManager;
import com.belravex.store.network.Api;
import com.belravex.store.network.LoadData;
import com.zhusx.core.interfaces.IHttpResult;
import com.zhusx.core.network.HttpRequest;
import com.zhusx.core.network.OnHttpLoadingListener;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers for the goods pages: waiting for shown text or a dialog, and clicking a view by its text. */
public final class Shopper {
    private Shopper() {
    }



    /** Waits until the activity's window shows the text; a failure lists what it shows. */
    public static void waitText(Activity activity, String text) {
        try {
            Backend.waitFor(() -> Backend.texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in\n" + Backend.texts(activity));
        }
    }

    /** Waits for a showing dialog holding the view with the given id (progress dialogs come and go meanwhile). */
    public static Dialog dialogWith(int id) {
        Dialog[] found = new Dialog[1];
        Backend.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the first shown view whose text contains the given text, or its nearest clickable parent. */
    public static void click(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view showing " + text + " in\n" + Backend.texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

}
