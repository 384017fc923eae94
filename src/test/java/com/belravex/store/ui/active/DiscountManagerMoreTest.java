/*
 * Checks the discount manager against the backend's "discounts" array. One test walks from
 * MarketingManagerActivity to the manager and opens a discount's detail. It then stops that
 * discount from the first tab and starts it again from the second, reading isEnabled from the
 * server after each toggle. The other test seeds extra records and recreates the manager. It
 * checks that each tab still holds only discounts of its own status, and that a RESULT_OK returned
 * from the add screen reloads the list.
 */
package com.belravex.store.ui.active;

import android.content.Intent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.more.MoreUi;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static com.belravex.store.ui.active.CouponActivityMoreTest.page;
import static com.belravex.store.ui.more.MoreUi.confirm;
import static com.belravex.store.ui.more.MoreUi.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store discounts: open the detail, stop one and start it again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class DiscountManagerMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    /**
     * Returns isEnabled of the first discount whose id matches. An unknown id throws an
     * AssertionError naming that id, so a missing record fails the test instead of reading as
     * false.
     */
    private static boolean enabled(String id) {
        for (JsonElement x : Backend.server().state().getAsJsonArray("discounts")) {
            if (x.getAsJsonObject().get("id").getAsString().equals(id)) return x.getAsJsonObject().get("isEnabled").getAsBoolean();
        }
        throw new AssertionError(id);
    }

    @Test
    public void detailStopAndStart() {
        MarketingManagerActivity marketing = Robolectric.setupActivity(MarketingManagerActivity.class);
        marketing.findViewById(R.id.tv_discount).performClick();
        Intent next = shadowOf(marketing).getNextStartedActivity();
        assertEquals(DiscountManagerActivity.class.getName(), next.getComponent().getClassName());

        DiscountManagerActivity manager = Robolectric.buildActivity(DiscountManagerActivity.class, next).setup().get();
        View decor = manager.getWindow().getDecorView();
        Backend.waitFor(() -> row(decor, "店铺满200减15") != null);
        assertTrue(Backend.texts(row(decor, "店铺满200减15")).contains("满200减15"));

        // The detail opens from the row's tv_confirm button, not from a click on the row itself.
        row(decor, "店铺满200减15").findViewById(R.id.tv_confirm).performClick();
        Intent detail = shadowOf(manager).getNextStartedActivity();
        assertEquals(DiscountDetailActivity.class.getName(), detail.getComponent().getClassName());
        DiscountDetailActivity shown = Robolectric.buildActivity(DiscountDetailActivity.class, detail).setup().get();
        Backend.waitFor(() -> Backend.texts(shown).contains("店铺满200减15"));
        assertTrue(Backend.texts(shown).contains("满200减15"));

        // Stopping goes through MoreUi.confirm on the row's status button. The wait needs both the
        // success toast and the row leaving the first tab, because a stopped discount no longer
        // belongs on that tab.
        confirm(row(decor, "店铺满200减15").findViewById(R.id.tv_status));
        Backend.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && row(decor, "店铺满200减15") == null);
        // D2 is the server id the test expects for this row.
        assertFalse(enabled("D2"));

        ((ViewPager) manager.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 holds stopped discounts, so the same row reappears there and can be started
        // again.
        Backend.waitFor(() -> row(decor, "店铺满200减15") != null);
        // The earlier toast has the same text, so it is cleared here. Without this, the next wait
        // would pass at once.
        ShadowToast.reset();
        confirm(row(decor, "店铺满200减15").findViewById(R.id.tv_status));
        Backend.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(enabled("D2"));
    }

    @Test
    public void tabsKeepStatusAndRefreshAfterRecreate() {
        // The record seeded here carries false and the name that is later found only on page 1.
        CouponActivityMoreTest.copy("discounts", "D2", "D8", "activityName", "已停用满减", false);
        ActivityController<DiscountManagerActivity> controller = Robolectric.buildActivity(DiscountManagerActivity.class).setup();
        Backend.waitFor(() -> page(controller.get(), 0).contains("店铺满200减15"));

        // recreate hands back the controller for a new activity instance, and both pages must
        // refill their lists in it.
        DiscountManagerActivity manager = controller.recreate().get();
        Backend.waitFor(() -> page(manager, 0).contains("店铺满200减15") && page(manager, 1).contains("已停用满减"));
        assertFalse(page(manager, 0).contains("已停用满减"));
        // Stopped rows offer the "启用" action text.
        assertTrue(page(manager, 1).contains("启用"));

        // This record is seeded after the lists have loaded, so it can only show up if the manager
        // reloads.
        CouponActivityMoreTest.copy("discounts", "D2", "D9", "activityName", "新增满减", true);
        manager.findViewById(R.id.tv_titleBar_right).performClick();
        // Finishes the started add screen with RESULT_OK and no data. The manager must refresh
        // page 0 on that result for the next wait to pass.
        shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        Backend.waitFor(() -> page(manager, 0).contains("新增满减"));
    }
}
