/*
 * Opens the detail of a pending platform after-sale bill, a copy of AS1001, as owner01 and checks
 * its header, goods rows and attachment categories, then withdraws it. The intent carries the bill
 * number, 0 under 123123 and the order number under JASJFSALFJSA, which the page shows as its
 * order number. Withdrawing through the confirm dialog must finish the page with RESULT_OK and set
 * the stored bill's status to "7".
 */
package com.belravex.store.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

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

/** A platform after-sale bill's detail: status, goods and reason, attachments by category; withdrawing it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class OrderAfterSaleDetailActivityTest {

    @Test
    public void pendingBillShowsDetailAndAttachments() {
        Backend.login("owner01");
        Orders.copy("afterSales", "billNo", "AS1001", "AS1001-detail");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAfterSaleDetailActivity.class)
                .putExtra("123123", 0).putExtra("EXTRA-ID", "AS1001-detail").putExtra("JASJFSALFJSA", "SO1005");
        OrderAfterSaleDetailActivity detail = Robolectric.buildActivity(OrderAfterSaleDetailActivity.class, intent).setup().get();
        // The bill number text appearing means the detail request has returned, so the header
        // fields below are filled.
        Backend.waitFor(() -> Orders.text(detail, R.id.tv_afterSn).equals("AS1001-detail"));
        assertEquals("请等待商家处理。", Orders.text(detail, R.id.tv_desc));
        assertEquals("待审核", Orders.text(detail, R.id.tv_status));
        assertEquals("SO1005", Orders.text(detail, R.id.tv_orderSn));
        RecyclerView goods = detail.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> Backend.texts(goods).contains("商品破损"));
        String texts = Backend.texts(goods);
        assertTrue(texts, texts.contains("商品破损") && texts.contains("外盒压坏") && texts.contains("x1"));

        detail.findViewById(R.id.tv_images).performClick();
        // The attachments button's intent is used to build the photo page, whose grouped list is
        // then read for a category title.
        OrderAfterSalePhotoActivity photos = Robolectric.buildActivity(OrderAfterSalePhotoActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView groups = photos.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> Backend.texts(groups).contains("问题商品细节照"));
        assertTrue(Backend.texts(groups).contains("问题商品细节照"));

        // The withdraw is confirmed through the dialog's positive button before the page can
        // finish.
        detail.findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(detail::isFinishing);
        assertEquals("已撤销申请", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The server's record, not just the screen, must show status "7" after withdrawal.
        assertEquals("7", Orders.find("afterSales", "billNo", "AS1001-detail").get("status").getAsString());
    }
}
