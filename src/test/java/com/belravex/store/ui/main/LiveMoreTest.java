/*
 * Walks one live room end to end as owner01. It opens the live tab, finds the room's row, checks
 * the detail intent, signs up, tries the share sheet and cancels the sign-up. After the sign-up
 * and after the cancel, applyStatus reads the stored status back from the server's lives array.
 * This lets the test check both the toast shown and the status kept.
 */
package com.belravex.store.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;


import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.active.LiveDetailActivity;
import com.belravex.store.ui.more.MoreUi;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.belravex.store.ui.more.MoreUi.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Live tab lists rooms; the detail signs up, offers the share sheet (WeChat absent) and cancels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class LiveMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    /**
     * Scans the server's lives array for the object whose roomCode equals room and returns its
     * applyStatus as a string. With no match it returns null, which makes the caller's
     * assertEquals fail.
     */
    private static String applyStatus(String room) {
        for (JsonElement x : Backend.server().state().getAsJsonArray("lives")) {
            if (x.getAsJsonObject().get("roomCode").getAsString().equals(room)) return x.getAsJsonObject().get("applyStatus").getAsString();
        }
        return null;
    }

    @Test
    public void signUpShareAndCancel() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_live).performClick();
        // The row exists only once the list has loaded, so the wait searches the whole window with
        // row() until it finds it.
        Backend.waitFor(() -> row(main.getWindow().getDecorView(), "周末育儿直播") != null);
        row(main.getWindow().getDecorView(), "周末育儿直播").findViewById(R.id.tv_detail).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("R001", next.getStringExtra("EXTRA-ID"));

        LiveDetailActivity detail = Robolectric.buildActivity(LiveDetailActivity.class, next).setup().get();
        View submit = detail.findViewById(R.id.tv_submit);
        // The submit button becomes visible only after the detail has loaded, so tapping it
        // earlier would test nothing.
        Backend.waitFor(() -> submit.getVisibility() == View.VISIBLE);
        submit.performClick();
        Backend.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        // Signing up stores status "1"; cancelling later must store "3".
        assertEquals("1", applyStatus("R001"));

        // The poster is fetched in the background when the detail loads; a tap before it is ready does nothing, so tap again.
        Backend.waitFor(() -> {
            if (Backend.dialog() != null && Backend.dialog().isShowing() && Backend.dialog().findViewById(R.id.tv_shareWx) != null) return true;
            detail.findViewById(R.id.tv_share).performClick();
            return false;
        });
        // The loop above guarantees that this dialog is showing and holds the WeChat button.
        Dialog share = Backend.dialog();
        share.findViewById(R.id.tv_shareWx).performClick();
        // With no WeChat installed, the share tap stops at a toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // confirm taps cancel and presses OK on the alert it raises. Afterwards the submit button
        // must be visible again, so the room can be signed up for once more.
        MoreUi.confirm(detail.findViewById(R.id.tv_cancel));
        Backend.waitFor(() -> "已取消报名".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3", applyStatus("R001"));
        assertEquals(View.VISIBLE, submit.getVisibility());
    }
}
