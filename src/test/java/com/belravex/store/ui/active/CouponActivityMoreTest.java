/*
 * Exercises the buyer's coupon list against the backend's JSON state and supplies helpers that
 * other coupon tests reuse. The first test redeems a code through the exchange screen, checks the
 * blank-code refusal and the server record, then returns RESULT_OK so the list reloads. The second
 * seeds a used coupon, recreates the activity and checks that each pager page holds only its own
 * status.
 */
package com.belravex.store.ui.active;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.belravex.store.ui.more.MoreUi;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My coupons list; redeeming an exchange code adds its coupon to the unused tab; a blank code is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class CouponActivityMoreTest {

    @Before
    public void setUp() {
        Backend.login("buyer01");
    }

    @Test
    public void redeemCodeAndSeeCoupon() {
        CouponActivity coupons = Robolectric.setupActivity(CouponActivity.class);
        Backend.waitFor(() -> Backend.texts(coupons).contains("全场满100减10"));
        assertTrue(Backend.texts(coupons).contains("满100可用"));

        coupons.findViewById(R.id.tv_titleBar_right).performClick();
        Intent next = shadowOf(coupons).getNextStartedActivity();
        assertEquals(CouponConvertActivity.class.getName(), next.getComponent().getClassName());
        CouponConvertActivity convert = Robolectric.buildActivity(CouponConvertActivity.class, next).setup().get();
        EditText code = convert.findViewById(R.id.edit_code);
        // Two spaces rather than an empty field, so the refusal requires whitespace to count as
        // blank.
        code.setText("  ");
        convert.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());

        code.setText("EX2024A2");
        convert.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(convert::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // Reads the live server state to prove the redemption reached the backend, not just the
        // toast.
        assertTrue(Backend.server().state().getAsJsonArray("myCoupons").toString().contains("\"code\":\"EX2024A2\""));

        // The convert screen ran under its own controller, so its result is handed to the list by
        // hand.
        shadowOf(coupons).receiveResult(next, Activity.RESULT_OK, null);
        Backend.waitFor(() -> Backend.texts(coupons).contains("进店兑换券"));
    }

    /** Texts of the pager page at position, or "" while it has no view. */
    static String page(FragmentActivity activity, int position) {
        // The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<position> naming. A
        // page that is not created yet, or whose view is destroyed, gives an empty string, so
        // waits keep polling.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return f == null || f.getView() == null ? "" : Backend.texts(f.getView());
    }

    /** Adds a copy of the server record with id from, under a new id, name (under nameKey) and enabled flag. */
    static void copy(String collection, String from, String id, String nameKey, String name, boolean enabled) {
        JsonArray all = Backend.server().state().getAsJsonArray(collection);
        for (JsonElement e : all) {
            // Only the first record with the source id is copied; deepCopy keeps the appended
            // record independent of it.
            if (!e.getAsJsonObject().get("id").getAsString().equals(from)) continue;
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("id", id);
            c.addProperty(nameKey, name);
            c.addProperty("isEnabled", enabled);
            all.add(c);
            return;
        }
        throw new AssertionError(from);
    }

    /**
     * Appends a user-coupon entry to myCoupons that links a use id to a coupon id with the given
     * status.
     */
    private static void mine(String id, String bonusId, String status) {
        JsonObject u = new JsonObject();
        u.addProperty("bonusUseId", id);
        u.addProperty("bonusId", bonusId);
        u.addProperty("status", status);
        Backend.server().state().getAsJsonArray("myCoupons").add(u);
    }

    @Test
    public void tabsKeepStatusAndRefreshAfterRecreate() {
        // Seeded before the activity starts, so the first load already includes a used entry.
        mine("U2", "C1", "USED");
        ActivityController<CouponActivity> controller = Robolectric.buildActivity(CouponActivity.class).setup();
        Backend.waitFor(() -> page(controller.get(), 0).contains("全场满100减10"));

        // recreate rebuilds the activity and its restored fragments, so each page must keep its
        // own status filter.
        CouponActivity coupons = controller.recreate().get();
        Backend.waitFor(() -> page(coupons, 0).contains("全场满100减10") && page(coupons, 1).contains("奶粉满300减30"));
        assertFalse(page(coupons, 0).contains("奶粉满300减30"));
        assertFalse(page(coupons, 1).contains("全场满100减10"));

        // Added after the first load, so it shows only if the result below triggers a reload.
        mine("U3", "C1", "UN_USE");
        coupons.findViewById(R.id.tv_titleBar_right).performClick();
        // A RESULT_OK for the started request is what the list reacts to; no exchange screen runs.
        shadowOf(coupons).receiveResult(shadowOf(coupons).getNextStartedActivity(), Activity.RESULT_OK, null);
        Backend.waitFor(() -> page(coupons, 0).contains("奶粉满300减30"));
    }
}
