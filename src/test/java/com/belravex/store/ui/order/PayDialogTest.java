/*
 * Opens the platform detail for seed order SO1001, opens the pay dialog from the pay button and
 * tries the three methods in turn on one dialog. WeChat is selected by default, neither WeChat nor
 * Alipay changes the server status, and only the offline choice finishes the detail with RESULT_OK
 * and moves the order to "un_confirm".
 */
package com.belravex.store.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.belravex.store.Backend;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an unpaid order from its detail page: WeChat and Alipay up to their SDKs, then offline. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class PayDialogTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void payOffline() {
        OrderDetailForPlatformActivity detail = Robolectric.buildActivity(OrderDetailForPlatformActivity.class,
                new Intent().putExtra("EXTRA-ID", "SO1001")).setup().get();
        // The label for the amount due appears only after the order loads, so waiting on it keeps
        // the pay click from landing on an empty page.
        Shopper.waitText(detail, "待付款金额");
        detail.findViewById(R.id.tv_pay).performClick();
        // The wait requires the dialog to be showing and its offline option's view to exist before
        // any option is tapped.
        Backend.waitFor(() -> Backend.dialog() != null && Backend.dialog().isShowing() && Backend.dialog().findViewById(R.id.tv_offlinePay) != null);
        Dialog pay = Backend.dialog();
        assertTrue(pay.findViewById(R.id.tv_wxPay).isSelected());
        // WeChat and Alipay aren't on this device: WeChat's request goes to its SDK unanswered, Alipay's SDK answers unpaid.
        pay.findViewById(R.id.tv_submit).performClick();
        // Choosing Alipay and submitting again reuses the same dialog, which stays open after the
        // WeChat attempt.
        pay.findViewById(R.id.tv_alipay).performClick();
        pay.findViewById(R.id.tv_submit).performClick();
        Backend.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed Alipay payment the order is still "un_paid" on the server.
        assertEquals("un_paid", Orders.find("orders", "orderSn", "SO1001").get("orderStatus").getAsString());

        pay.findViewById(R.id.tv_offlinePay).performClick();
        pay.findViewById(R.id.tv_submit).performClick();
        // Offline payment needs no SDK: submitting closes the detail with RESULT_OK and the server
        // marks the order "un_confirm".
        Backend.waitFor(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("un_confirm", Orders.find("orders", "orderSn", "SO1001").get("orderStatus").getAsString());
    }
}
