/*
 * Files a return-and-refund bill as owner01 on a copy of order SO1004, moving from the platform
 * order detail to OrderAfterSaleChooseActivity and then OrderAfterSaleRequestActivity. The request
 * page validates in a fixed order, contact first, then the first photo slots, then the unboxing
 * ones, so each submit press is followed by the toast for the first missing item. addPhoto fills
 * one photo slot at a time, and the finished bill is read back from the server's afterSales
 * records.
 */
package com.belravex.store.ui.order;

import com.belravex.store.Backend;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for return and refund on a received order: quantity, reason, remark, contact, a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class OrderAfterSaleChooseActivityTest {

    @Test
    public void returnAndRefundIsFiled() {
        Backend.login("owner01");
        // Working on a copy under its own order number keeps the shared SO1004 fixture unchanged
        // by this bill.
        Orders.copy("orders", "orderSn", "SO1004", "SO1004-aftersale");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailForPlatformActivity.class).putExtra("EXTRA-ID", "SO1004-aftersale");
        OrderDetailForPlatformActivity detail = Robolectric.buildActivity(OrderDetailForPlatformActivity.class, intent).setup().get();
        Backend.waitFor(() -> Orders.text(detail, R.id.tv_orderSn).equals("SO1004-aftersale"));
        detail.findViewById(R.id.tv_afterSale).performClick();

        Intent chooseIntent = shadowOf(detail).getNextStartedActivity();
        OrderAfterSaleChooseActivity choose = Robolectric.buildActivity(OrderAfterSaleChooseActivity.class, chooseIntent).setup().get();
        Backend.waitFor(() -> choose.findViewById(R.id.layout_2).getVisibility() == View.VISIBLE);
        assertEquals("贝乐婴儿配方奶粉1段 800g", Orders.text(choose, R.id.tv_name));
        choose.findViewById(R.id.layout_2).performClick();
        Intent requestIntent = shadowOf(choose).getNextStartedActivity();
        // Choosing layout_2 passes "2" under the 123123 extra, the same value later stored as the
        // bill's retType.
        assertEquals("2", requestIntent.getStringExtra("123123"));

        OrderAfterSaleRequestActivity request = Robolectric.buildActivity(OrderAfterSaleRequestActivity.class, requestIntent).setup().get();
        RecyclerView goods = request.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> goods.getChildCount() == 1 && goods.getChildAt(0).findViewById(R.id.iv_add) != null);
        View row = goods.getChildAt(0);
        row.findViewById(R.id.iv_add).performClick();
        row.findViewById(R.id.iv_add).performClick();
        // The count starts at 0, so two presses of add give the 2 stored as wrongNum.
        assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.tv_count)).getText().toString());
        row.findViewById(R.id.tv_cause).performClick();
        // Item 2 of the reason list is the one stored as refundReason below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ((EditText) row.findViewById(R.id.edit_cause)).setText("罐体压扁");

        request.findViewById(R.id.tv_titleBar_right).performClick();
        // Submitting before any contact is filled stops at the contact check.
        assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
        ((EditText) request.findViewById(R.id.edit_name)).setText("王店长");
        ((EditText) request.findViewById(R.id.edit_phone)).setText("13800000002");
        // 变形/破损 stars slots 1-6 and, for milk, 8.
        request.findViewById(R.id.tv_titleBar_right).performClick();
        // With the contact filled, the next missing item is the first photo slot's picture.
        assertEquals("请上传快递面单照", ShadowToast.getTextOfLatestToast());
        addPhoto(request, R.id.recyclerView1, 0);
        addPhoto(request, R.id.recyclerView2, 1);
        request.findViewById(R.id.tv_titleBar_right).performClick();
        assertEquals("请上传包裹开箱照", ShadowToast.getTextOfLatestToast());
        // Slot index 6, recyclerView7, is left empty and submission still goes through, so that
        // slot is not required for this reason.
        addPhoto(request, R.id.recyclerView3, 2);
        addPhoto(request, R.id.recyclerView4, 3);
        addPhoto(request, R.id.recyclerView5, 4);
        addPhoto(request, R.id.recyclerView6, 5);
        addPhoto(request, R.id.recyclerView8, 7);

        request.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(request::isFinishing);
        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        // The request's result code is forwarded by hand to the choose page, which finishes on it.
        shadowOf(choose).receiveResult(requestIntent, shadowOf(request).getResultCode(), null);
        assertTrue(choose.isFinishing());

        JsonObject bill = Orders.last("afterSales");
        assertEquals("SO1004-aftersale", bill.get("orderSubNo").getAsString());
        assertEquals("2", bill.get("retType").getAsString());
        JsonObject line = bill.getAsJsonArray("details").get(0).getAsJsonObject();
        assertEquals(2, line.get("wrongNum").getAsInt());
        assertEquals("变形/破损", line.get("refundReason").getAsString());
        assertEquals("罐体压扁", line.get("refundRemark").getAsString());
        // Slot index 2, recyclerView3, comes back as the third attachment with type "3", one more
        // than the index.
        JsonObject slot3 = bill.getAsJsonArray("attachments").get(2).getAsJsonObject();
        assertEquals("包裹开箱照", slot3.get("attachmentName").getAsString());
        assertEquals("3", slot3.get("attachmentType").getAsString());
    }

    /**
     * Taps the image in the list's second row, delivers one photo as the picker's result and waits
     * until that slot's adapter holds three items; slot must be the index of listId's adapter, or
     * the wait watches the wrong adapter.
     */
    private static void addPhoto(OrderAfterSaleRequestActivity request, int listId, int slot) {
        RecyclerView list = request.findViewById(listId);
        Backend.waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.iv_image).performClick();
        request.onSelectPhotoForResult(Collections.singletonList(Orders.photo()));
        Backend.waitFor(() -> request.getPhotosAdapters()[slot].getListData().size() == 3);
    }
}
