/*
 * Opens the store-side order detail through open, which logs in, passes the order number in
 * "EXTRA-ID" and waits until that number is displayed. The first test reads the promoter and the
 * two action buttons on a cloned unpaid order and cancels it, checking toast, result code and
 * server status. The second follows the trace button on order SO2003 into GoodsSourceLinkActivity,
 * built from the Intent the detail started, and through its clickable hotline text to a dial
 * Intent.
 */
package com.belravex.store.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store order detail (promoter, cancel); tracing goods origin from it (hotline page). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class OrderDetailForStoreActivityTest {

    private static OrderDetailForStoreActivity open(String orderSn) {
        // Logging in before building makes the detail's first request carry the owner01 session;
        // tests here need no other setup.
        Backend.login("owner01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailForStoreActivity.class).putExtra("EXTRA-ID", orderSn);
        OrderDetailForStoreActivity detail = Robolectric.buildActivity(OrderDetailForStoreActivity.class, intent).setup().get();
        Backend.waitFor(() -> Orders.text(detail, R.id.tv_orderSn).equals(orderSn));
        return detail;
    }

    @Test
    public void unpaidCustomerOrderShowsPromoterAndCancels() {
        // The cancel below writes to the server, so a cloned copy is used instead of seed SO2001.
        Orders.copy("orders", "orderSn", "SO2001", "SO2001-detail");
        OrderDetailForStoreActivity detail = open("SO2001-detail");
        assertEquals("待付款", Orders.text(detail, R.id.tv_status));
        assertEquals("店员李", Orders.text(detail, R.id.tv_staff));
        // On an unpaid order the right button offers sharing and the left one cancels; the trace
        // test shows tv_right changes meaning with the order's state.
        assertEquals("分享订单", Orders.text(detail, R.id.tv_right));
        assertEquals("取消订单", Orders.text(detail, R.id.tv_left));

        detail.findViewById(R.id.tv_left).performClick();
        ((AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("canceled_by_user", Orders.find("orders", "orderSn", "SO2001-detail").get("orderStatus").getAsString());
    }

    @Test
    public void traceOpensHotlinePageThatDials() {
        // SO2003 is opened as seeded, since this test only reads it and starts activities.
        OrderDetailForStoreActivity detail = open("SO2003");
        assertEquals("溯源", Orders.text(detail, R.id.tv_right));
        detail.findViewById(R.id.tv_right).performClick();

        GoodsSourceLinkActivity link = Robolectric.buildActivity(GoodsSourceLinkActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TextView desc = link.findViewById(R.id.tv_desc);
        // The hotline sits in the description as a clickable span; its first ClickableSpan is
        // fired directly because a plain performClick on the TextView does not reach the span.
        assertTrue(desc.getText().toString().contains("400-000-0000"));
        ((Spanned) desc.getText()).getSpans(0, desc.length(), ClickableSpan.class)[0].onClick(desc);
        // The span opens a call dialog whose call button then starts the dialer.
        Dialog call = Backend.dialog();
        assertTrue(call.isShowing());
        call.findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(link).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The shown "400-000-0000" becomes "tel:4000000000" with the dashes stripped, and
        // ACTION_DIAL only opens the dialer without placing the call.
        assertEquals("tel:4000000000", dial.getDataString());
    }
}
