package com.belravex.store.ui.active;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.more.MoreUi;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J71: my coupons list; redeeming an exchange code adds its coupon to the unused tab; a blank code is refused. */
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
        code.setText("  ");
        convert.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入兑换码", ShadowToast.getTextOfLatestToast());

        code.setText("EX2024A2");
        convert.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(convert::isFinishing);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.server().state().getAsJsonArray("myCoupons").toString().contains("\"code\":\"EX2024A2\""));

        shadowOf(coupons).receiveResult(next, Activity.RESULT_OK, null);
        Backend.waitFor(() -> Backend.texts(coupons).contains("进店兑换券"));
    }
}
