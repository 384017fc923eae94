/*
 * Drives the store owner's coupon manager against the backend's JSON state. The first test reaches
 * the manager from the marketing screen and opens a coupon's detail and its code list, adding
 * codes to check paging. It then stops the coupon on the first tab and restarts it from the
 * second, checking isEnabled on the server. The other tests recreate the activities, then check
 * that each pager page keeps its own filter and that a RESULT_OK reloads the first page.
 */
package com.belravex.store.ui.active;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.more.MoreUi;
import com.belravex.store.ui.user.NullTextToast;
import com.belravex.store.entity.active.CouponConvertEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.zhusx.core.adapter._BaseRecyclerAdapter;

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

/** Store coupons: stop and restart one, open its detail and its exchange codes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class CouponManagerMoreTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    /**
     * Reads a coupon's isEnabled flag straight from the server state and fails when the id is
     * absent.
     */
    private static boolean enabled(String id) {
        for (JsonElement x : Backend.server().state().getAsJsonArray("coupons")) {
            if (x.getAsJsonObject().get("id").getAsString().equals(id)) return x.getAsJsonObject().get("isEnabled").getAsBoolean();
        }
        throw new AssertionError(id);
    }

    @Test
    public void stopStartDetailAndCodes() {
        MarketingManagerActivity marketing = Robolectric.setupActivity(MarketingManagerActivity.class);
        marketing.findViewById(R.id.tv_coupon).performClick();
        Intent next = shadowOf(marketing).getNextStartedActivity();
        assertEquals(CouponManagerActivity.class.getName(), next.getComponent().getClassName());

        CouponManagerActivity manager = Robolectric.buildActivity(CouponManagerActivity.class, next).setup().get();
        View decor = manager.getWindow().getDecorView();
        // The wait treats a null row as a list that has not loaded yet.
        Backend.waitFor(() -> row(decor, "进店兑换券") != null);
        assertTrue(Backend.texts(row(decor, "进店兑换券")).contains("满199可用"));

        row(decor, "进店兑换券").findViewById(R.id.tv_detail).performClick();
        Intent detail = shadowOf(manager).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C3", detail.getStringExtra("EXTRA-ID"));
        CouponDetailActivity shown = Robolectric.buildActivity(CouponDetailActivity.class, detail).setup().get();
        Backend.waitFor(() -> Backend.texts(shown).contains("进店兑换券"));

        // 25 codes: load-more must bring page 2 (codes 21-25), not page 1 again.
        JsonArray all = Backend.server().state().getAsJsonArray("codes");
        // %02d pads the number, so i=3 gives EXM03; the loop adds 23 codes with ids 103 to 125.
        for (int i = 3; i <= 25; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", 100 + i);
            c.addProperty("bonusId", "C3");
            c.addProperty("code", String.format("EXM%02d", i));
            c.addProperty("status", "UN_CHANGE");
            all.add(c);
        }
        // The codes are added before the list screen is built, so its first request already sees
        // all of them.
        row(decor, "进店兑换券").findViewById(R.id.tv_convert).performClick();
        Intent codes = shadowOf(manager).getNextStartedActivity();
        assertEquals(CouponConvertListActivity.class.getName(), codes.getComponent().getClassName());
        CouponConvertListActivity list = Robolectric.buildActivity(CouponConvertListActivity.class, codes).setup().get();
        Backend.waitFor(() -> Backend.texts(list).contains("EX2024A1"));
        // The first fragment's own RecyclerView and refresh layout are used, so load-more runs on
        // the tab that showed the seeded code.
        View first = list.getSupportFragmentManager().getFragments().get(0).requireView();
        @SuppressWarnings("unchecked")
        _BaseRecyclerAdapter<CouponConvertEntity.Item> codeAdapter =
                (_BaseRecyclerAdapter<CouponConvertEntity.Item>) ((RecyclerView) first.findViewById(R.id.recyclerView)).getAdapter();
        ((SmartRefreshLayout) first.findViewById(R.id.smartRefreshLayout)).autoLoadMore();
        Backend.waitFor(() -> codeAdapter.getItemCount() > 20);
        // EXM21 must appear exactly once: a repeated first page would leave it out, and a double
        // load would count it twice.
        assertEquals(1, codeAdapter.getListData().stream().filter(x -> x != null && "EXM21".equals(x.getCode())).count());

        confirm(row(decor, "进店兑换券").findViewById(R.id.tv_stop));
        // Waits for both the success toast and the row leaving the enabled tab, since the list
        // refresh follows the request.
        Backend.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()) && row(decor, "进店兑换券") == null);
        assertFalse(enabled("C3"));

        ((ViewPager) manager.findViewById(R.id.viewPager)).setCurrentItem(1);
        Backend.waitFor(() -> row(decor, "进店兑换券") != null);
        // Clears the earlier success toast so the next wait cannot pass on it.
        ShadowToast.reset();
        confirm(row(decor, "进店兑换券").findViewById(R.id.tv_start));
        Backend.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(enabled("C3"));
    }

    @Test
    public void addFromThirdTabAndRecreate() {
        // A disabled copy of C3 gives the second page a record that the first page must not show.
        CouponActivityMoreTest.copy("coupons", "C3", "C8", "bonusName", "停用券", false);
        ActivityController<CouponManagerActivity> controller = Robolectric.buildActivity(CouponManagerActivity.class).setup();
        CouponManagerActivity manager = controller.get();
        Backend.waitFor(() -> page(manager, 0).contains("进店兑换券"));
        ViewPager pager = manager.findViewById(R.id.viewPager);
        pager.setCurrentItem(2, false);
        // Jumping two pages away lets the first page's view be destroyed, so the result below
        // arrives while that page has no view.
        Backend.waitFor(() -> manager.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0").getView() == null);
        manager.findViewById(R.id.tv_titleBar_right).performClick();
        shadowOf(manager).receiveResult(shadowOf(manager).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        pager.setCurrentItem(0, false);

        // After recreating, the restored pages must still split enabled coupons from disabled
        // ones.
        CouponManagerActivity again = controller.recreate().get();
        Backend.waitFor(() -> page(again, 0).contains("进店兑换券") && page(again, 1).contains("停用券"));
        assertFalse(page(again, 0).contains("停用券"));
        assertFalse(page(again, 1).contains("进店兑换券"));

        // Added only after the recreate, so the new coupon appears only if the result reloads the
        // recreated first page.
        CouponActivityMoreTest.copy("coupons", "C3", "C9", "bonusName", "新增券", true);
        again.findViewById(R.id.tv_titleBar_right).performClick();
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        Backend.waitFor(() -> page(again, 0).contains("新增券"));
    }

    @Test
    public void codeTabsKeepCouponAndStatusAfterRecreate() {
        // Changes one seeded code's status to UN_USE so that code belongs on a different tab from
        // the other one.
        for (JsonElement x : Backend.server().state().getAsJsonArray("codes")) {
            if (x.getAsJsonObject().get("code").getAsString().equals("EX2024A2")) x.getAsJsonObject().addProperty("status", "UN_USE");
        }
        ActivityController<CouponConvertListActivity> controller = Robolectric.buildActivity(CouponConvertListActivity.class,
                new Intent().putExtra("EXTRA-ID", "C3")).setup();
        Backend.waitFor(() -> page(controller.get(), 0).contains("EX2024A2"));

        CouponConvertListActivity again = controller.recreate().get();
        ((ViewPager) again.findViewById(R.id.viewPager)).setCurrentItem(1);
        Backend.waitFor(() -> page(again, 1).contains("EX2024A1"));
        assertFalse(page(again, 1).contains("EX2024A2"));
    }
}
