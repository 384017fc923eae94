/*
 * Opens the store order detail for seed order SO2001 after logging in, waits until the share
 * button text appears, taps it and reads the latest toast. The test runs on a 2000dp-tall screen
 * configuration.
 */
package com.belravex.store.ui.order;

import com.belravex.store.Backend;
import android.content.Intent;

import com.belravex.store.R;
import com.belravex.store.ui.goods.Shopper;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Sharing an unpaid customer order from its detail page; without WeChat the app says so. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class OrderShareTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void shareUnpaidOrder() {
        OrderDetailForStoreActivity detail = Robolectric.buildActivity(OrderDetailForStoreActivity.class,
                new Intent().putExtra("EXTRA-ID", "SO2001")).setup().get();
        // The button label arrives with the order data, so the test waits for it before clicking.
        Shopper.waitText(detail, "分享订单");
        detail.findViewById(R.id.tv_right).performClick();
        // The toast is read right after the click with no wait, so the missing-WeChat message must
        // show synchronously.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }
}
