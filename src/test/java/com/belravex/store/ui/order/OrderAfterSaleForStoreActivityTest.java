/*
 * Covers the store's after-sale list, where open logs in as owner01 and waits for real rows; each
 * test copies AS2001 first so the list loads its own bill. One test sets the copy's status to "1"
 * and withdraws that customer bill from its row. The other keeps AS2001's own status, opens the
 * logistics form from its row, picks a carrier through LogisticsCompanyActivity's search, attaches
 * a photo and submits, after which the stored bill holds status "4", the carrier code and the
 * waybill.
 */
package com.belravex.store.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store after-sale bills (withdraw); filling in return logistics from a bill waiting for the goods. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class OrderAfterSaleForStoreActivityTest {

    private static OrderAfterSaleForStoreActivity open() {
        Backend.login("owner01");
        OrderAfterSaleForStoreActivity activity = Robolectric.setupActivity(OrderAfterSaleForStoreActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rows are only read once the list has children and none of them shows the empty-list
        // text.
        Backend.waitFor(() -> list.getChildCount() > 0 && !Backend.texts(list).contains("暂无数据"));
        return activity;
    }

    @Test
    public void pendingCustomerBillIsWithdrawn() {
        // Status "1" puts the copy under the pending label looked up below.
        Orders.copy("afterSales", "billNo", "AS2001", "AS2001-withdrawn").addProperty("status", "1");
        OrderAfterSaleForStoreActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = Orders.row(list, "待审核");
        assertTrue(Backend.texts(row).contains("代申请"));

        row.findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // No row with the pending label remains once the withdrawn bill has been redrawn.
        Backend.waitFor(() -> "已撤销申请".equals(ShadowToast.getTextOfLatestToast()) && Orders.row(list, "待审核") == null);
        assertEquals("7", Orders.find("afterSales", "billNo", "AS2001-withdrawn").get("status").getAsString());
    }

    @Test
    public void returnLogisticsAreFilledIn() {
        Orders.copy("afterSales", "billNo", "AS2001", "AS2001-logistics");
        OrderAfterSaleForStoreActivity activity = open();
        // The row showing the logistics-entry label is the one whose append button is pressed, and
        // its intent must carry the copy's bill number.
        Orders.row(activity.findViewById(R.id.recyclerView), "回填物流单号").findViewById(R.id.tv_append).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("AS2001-logistics", next.getStringExtra("EXTRA-ID"));

        OrderAfterSaleAppendLogisticsActivity append = Robolectric.buildActivity(OrderAfterSaleAppendLogisticsActivity.class, next).setup().get();
        append.findViewById(R.id.tv_titleBar_right).performClick();
        assertEquals("请选择物流公司", ShadowToast.getTextOfLatestToast());
        append.findViewById(R.id.tv_name).performClick();
        Intent pick = shadowOf(append).getNextStartedActivity();
        LogisticsCompanyActivity companies = Robolectric.buildActivity(LogisticsCompanyActivity.class, pick).setup().get();
        ListView listView = companies.findViewById(R.id.listView);
        // The picker loads two carriers; typing a name filters the adapter to one entry, and the
        // wait also needs that row laid out before it is clicked.
        Backend.waitFor(() -> listView.getAdapter().getCount() == 2);
        ((EditText) companies.findViewById(R.id.edit_search)).setText("圆通");
        Backend.waitFor(() -> listView.getAdapter().getCount() == 1 && listView.getChildCount() == 1);
        listView.getChildAt(0).findViewById(R.id.tv_name).performClick();
        assertTrue(companies.isFinishing());
        // Results are not carried between separately built Robolectric activities, so the picker's
        // result code and intent are passed to the form by hand.
        shadowOf(append).receiveResult(pick, shadowOf(companies).getResultCode(), shadowOf(companies).getResultIntent());
        assertEquals("圆通速递", Orders.text(append, R.id.tv_name));

        ((EditText) append.findViewById(R.id.edit_no)).setText("YT123456789");
        ((EditText) append.findViewById(R.id.edit_Freight)).setText("12");
        append.findViewById(R.id.iv_image).performClick();
        append.onSelectPhotoForResult(Collections.singletonList(Orders.photo()));
        // The photo upload must have returned a URL before the form is submitted.
        Backend.waitFor(() -> append.getImageUrl() != null);
        append.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(append::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(append).getResultCode());
        JsonObject bill = Orders.find("afterSales", "billNo", "AS2001-logistics");
        assertEquals("4", bill.get("status").getAsString());
        // The picked carrier is stored as the code YTO, not as the displayed name.
        assertEquals("YTO", bill.get("returnGoodsLogisticsCompany").getAsString());
        assertEquals("YT123456789", bill.get("returnGoodsWaybill").getAsString());
    }
}
