/*
 * Drives the coupon list through to the goods-for-coupon page in two steps. First CouponActivity
 * is set up, its submit button is clicked, and the started Intent is captured instead of launched.
 * That Intent is then handed to a new GoodsForCouponActivity, whose list is checked and re-sorted.
 * The 2000dp-tall screen qualifier leaves room for the rows the assertions look for.
 */
package com.belravex.store.ui.goods;

import android.content.Intent;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.active.CouponActivity;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "use" on a held coupon lists the goods it applies to, sortable by sales. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class GoodsForCouponActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void goodsForCoupon() {
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class).setup().get();
        Shopper.waitText(coupons, "全场满100减10");
        // findViewById on the decor view takes the first tv_submit in the view tree, so the coupon
        // expected there is the one with id C2.
        coupons.getWindow().getDecorView().findViewById(R.id.tv_submit).performClick();
        Intent next = shadowOf(coupons).getNextStartedActivity();
        assertEquals(GoodsForCouponActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C2", next.getStringExtra("EXTRA-ID"));

        // The captured Intent is reused as is, so the goods page reads the same EXTRA-ID the
        // coupon page put in it.
        GoodsForCouponActivity goods = Robolectric.buildActivity(GoodsForCouponActivity.class, next).setup().get();
        Shopper.waitText(goods, "小熊儿童鱼油");
        assertTrue(Backend.texts(goods).contains("以下商品可使用:全场满100减10"));
        goods.findViewById(R.id.tv_sales).performClick();
        // Row order is judged by positions in the joined page text: tapping sales must move the
        // fish oil row above the stage-1 formula row.
        Backend.waitFor(() -> Backend.texts(goods).indexOf("小熊儿童鱼油") < Backend.texts(goods).indexOf("贝乐婴儿配方奶粉1段"));
    }
}
