/*
 * Drives the platform order detail screen end to end against the test backend. Each test logs in,
 * clones a seed order under its own number with Orders.copy, and opens the detail through open,
 * which waits until the requested number is on screen, before clicking through the UI. After each
 * action the test checks both the toast and the backend record, so a pass needs the screen and the
 * server to agree. The second test hands the Intent the detail started to a fresh
 * UploadOfflinePayActivity, since Robolectric does not launch started activities by itself.
 */
package com.belravex.store.ui.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Platform order detail (copy the order no., countdown, cancel, the cancelled order reopened); uploading an offline-payment voucher from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class OrderDetailForPlatformActivityTest {

    /**
     * Builds the detail through the full create/start/resume cycle with the order number in the
     * "EXTRA-ID" extra. It returns only once the loaded number is shown, so callers never read
     * views that still hold layout defaults.
     */
    private static OrderDetailForPlatformActivity open(String orderSn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailForPlatformActivity.class).putExtra("EXTRA-ID", orderSn);
        OrderDetailForPlatformActivity detail = Robolectric.buildActivity(OrderDetailForPlatformActivity.class, intent).setup().get();
        Backend.waitFor(() -> Orders.text(detail, R.id.tv_orderSn).equals(orderSn));
        return detail;
    }

    @Test
    public void unpaidOrderCountsDownCopiesNumberAndCancels() {
        Backend.login("owner01");
        // Clones seed SO1001 so that cancelling changes only this test's copy, not the record
        // other tests open.
        Orders.copy("orders", "orderSn", "SO1001", "SO1001-unpaid");
        OrderDetailForPlatformActivity detail = open("SO1001-unpaid");
        assertEquals("待付款", Orders.text(detail, R.id.tv_status));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_pay).getVisibility());
        TextView countdown = detail.findViewById(R.id.layout_pay).findViewById(R.id.tv_date);
        // The countdown is filled in after loading, so the test waits for text such as "14分59秒"
        // (minutes, seconds) rather than asserting at once.
        Backend.waitFor(() -> countdown.getText().toString().matches("\\d+分\\d+秒"));

        // Tapping the order number copies it; the toast alone proves little, so the clipboard's
        // first item is also compared with the number.
        detail.findViewById(R.id.tv_orderSn).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SO1001-unpaid", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Cancelling asks for confirmation; after the positive button the screen finishes with
        // RESULT_OK and the server record turns to "canceled_by_user".
        detail.findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(detail::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("canceled_by_user", Orders.find("orders", "orderSn", "SO1001-unpaid").get("orderStatus").getAsString());

        // A fresh detail for the now cancelled order must show the closed status and description.
        OrderDetailForPlatformActivity closed = open("SO1001-unpaid");
        assertEquals("已取消", Orders.text(closed, R.id.tv_status));
        assertEquals("此交易订单已经关闭", Orders.text(closed, R.id.tv_orderDesc));
        // The time rows are bound after loading, so the test waits for the row labelled with the
        // completion time before reading its value, which must equal the server's completeTime
        // string exactly.
        Backend.waitFor(() -> Orders.row(closed.findViewById(R.id.recyclerViewTime), "完成时间:") != null);
        TextView end = Orders.row(closed.findViewById(R.id.recyclerViewTime), "完成时间:").findViewById(R.id.tv_message);
        assertEquals(Orders.find("orders", "orderSn", "SO1001-unpaid").get("completeTime").getAsString(), end.getText().toString());
    }

    @Test
    public void unconfirmedOfflineOrderUploadsVoucher() {
        Backend.login("owner01");
        // SO1002 is cloned so that storing payVoucher changes only this copy.
        Orders.copy("orders", "orderSn", "SO1002", "SO1002-offline");
        OrderDetailForPlatformActivity detail = open("SO1002-offline");
        assertEquals("上传支付凭证", Orders.text(detail, R.id.tv_pay));
        detail.findViewById(R.id.tv_pay).performClick();
        // On this order the pay button starts the voucher upload screen rather than a pay dialog;
        // the started Intent is replayed into a real UploadOfflinePayActivity.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(UploadOfflinePayActivity.class.getName(), next.getComponent().getClassName());

        UploadOfflinePayActivity upload = Robolectric.buildActivity(UploadOfflinePayActivity.class, next).setup().get();
        // The receiving account loads asynchronously; waiting for it ensures the page's data is in
        // before submitting.
        Backend.waitFor(() -> Orders.text(upload, R.id.tv_account).equals("110900000010101"));
        upload.findViewById(R.id.tv_titleBar_right).performClick();
        // Submitting before any photo is picked is refused with a toast and leaves the page open.
        assertEquals("请先上传凭证", ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.iv_upload).performClick();
        // Feeds a temp picture from Orders.photo into the picker callback; the voucher is set only
        // once its upload completes, hence the wait before submitting.
        upload.onSelectPhotoForResult(Collections.singletonList(Orders.photo()));
        Backend.waitFor(() -> upload.getPayVoucher() != null);
        upload.findViewById(R.id.tv_titleBar_right).performClick();
        Backend.waitFor(upload::isFinishing);
        assertEquals("凭证已提交，等待平台确认", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The voucher value the page holds must be exactly what the server stored on the order.
        assertEquals(upload.getPayVoucher(), Orders.find("orders", "orderSn", "SO1002-offline").get("payVoucher").getAsString());
    }
}
