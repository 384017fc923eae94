/*
 * Lists the store's own after-sale bills as owner01, using a copy of AS1001, and checks the first
 * row's status, goods name and quantity. Its detail button opens OrderAfterSaleDetailActivity with
 * the bill number and 0 under 123123, and its cancel button, after confirmation, withdraws the
 * bill in place.
 */
package com.belravex.store.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My after-sale bills; a pending one opens its detail and is withdrawn. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class OrderAfterSaleForPlatformActivityTest {

    @Test
    public void pendingBillIsWithdrawn() {
        Backend.login("owner01");
        Orders.copy("afterSales", "billNo", "AS1001", "AS1001-platform");
        OrderAfterSaleForPlatformActivity activity = Robolectric.setupActivity(OrderAfterSaleForPlatformActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The empty-list text can also be a child, so the wait also needs that text gone before
        // row 0 is read.
        Backend.waitFor(() -> list.getChildCount() > 0 && !Backend.texts(list).contains("暂无数据"));
        View row = list.getChildAt(0);
        String texts = Backend.texts(row);
        assertTrue(texts, texts.contains("待审核") && texts.contains("小熊儿童维生素软糖 60粒") && texts.contains("x1"));

        row.findViewById(R.id.tv_detail).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderAfterSaleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("AS1001-platform", next.getStringExtra("EXTRA-ID"));
        // A default of -1 makes a missing 123123 extra fail rather than pass as 0.
        assertEquals(0, next.getIntExtra("123123", -1));

        row.findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The same row must show the withdrawn state, so the list updates without leaving the
        // screen; the server copy is then checked for status "7" too.
        Backend.waitFor(() -> "已撤销申请".equals(ShadowToast.getTextOfLatestToast()) && Backend.texts(list.getChildAt(0)).contains("已撤销"));
        assertEquals("7", Orders.find("afterSales", "billNo", "AS1001-platform").get("status").getAsString());
    }
}
