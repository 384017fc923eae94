/*
 * Runs the order-for-customer flow as owner01: openConfirm goes from a goods detail through the
 * spec dialog into ConfirmOrderActivity, and submit fills the buyer fields, presses share and
 * finds the created order in the server state by its remark. orderForCustomer checks that closing
 * the share dialog opens the store order detail for that order. couponGoneAfterDiscountIsNotSent
 * changes the first coupon's status between page load and a discount pick, so the page must drop
 * the preselected coupon and the order must carry no bonusId.
 */
package com.belravex.store.ui.order;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity;
import com.belravex.store.ui.goods.Shopper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belravex.store.ui.user.NullTextToast;
import com.belravex.store.widget.dialog.ActiveDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering for a customer: spec and quantity, then the confirm page, then the created order's share dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class ConfirmOrderActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void orderForCustomer() {
        ConfirmOrderActivity confirm = openConfirm();
        assertEquals("王店长", ((TextView) confirm.findViewById(R.id.tv_consignee)).getText().toString());

        JsonObject order = submit(confirm, "尽快发货");
        Dialog share = Shopper.dialogWith(R.id.tv_share);
        share.dismiss();
        // peek leaves the intent queued, so the wait does not consume it before the next line
        // reads it.
        Backend.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent opened = shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderDetailForStoreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(order.get("orderSn").getAsString(), opened.getStringExtra("EXTRA-ID"));
    }

    /** A preselected coupon that the list no longer offers after a discount is picked is not sent with the order. */
    @Test
    public void couponGoneAfterDiscountIsNotSent() {
        // Marked UN_USE before the page opens so it is preselected and shown as the minus-price
        // text the next wait looks for.
        Backend.server().state().getAsJsonArray("myCoupons").get(0).getAsJsonObject().addProperty("status", "UN_USE");
        ConfirmOrderActivity confirm = openConfirm();
        TextView coupon = confirm.findViewById(R.id.tv_coupon);
        Backend.waitFor(() -> coupon.getText().toString().startsWith("-¥"));
        // Switched to USED only after preselection, so the coupon list fetched after the discount
        // pick no longer has it.
        Backend.server().state().getAsJsonArray("myCoupons").get(0).getAsJsonObject().addProperty("status", "USED");
        confirm.findViewById(R.id.tv_active).performClick();
        Backend.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ActiveDialog && d.isShowing()));
        // get() only runs after the wait above saw a showing ActiveDialog, so the filter has a
        // match.
        Dialog active = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ActiveDialog).findFirst().get();
        ((RecyclerView) active.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.tv_name).performClick();
        Backend.waitFor(() -> "无可用优惠券".equals(coupon.getText().toString()));

        JsonObject order = submit(confirm, "不用券");
        // An absent bonusId and a JSON null both count as no coupon sent.
        assertTrue(order.get("bonusId") == null || order.get("bonusId").isJsonNull());
    }

    /** Goods detail, spec 2 pieces, then the confirm page with its notice accepted and its first prices in. */
    private static ConfirmOrderActivity openConfirm() {
        GoodsDetailForPlatformActivity detail = Robolectric.buildActivity(GoodsDetailForPlatformActivity.class,
                new Intent().putExtra("EXTRA-ID", "G1001")).setup().get();
        Shopper.waitText(detail, "货号:G1001");
        detail.findViewById(R.id.tv_shareOrder).performClick();
        Dialog spec = Shopper.dialogWith(R.id.edit_count);
        ((EditText) spec.findViewById(R.id.edit_count)).setText("0");
        // A count of 0 is refused with a toast and leaves the dialog open, so the same dialog is
        // reused for the valid count of 2.
        spec.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
        ((EditText) spec.findViewById(R.id.edit_count)).setText("2");
        spec.findViewById(R.id.tv_submit).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        // The ASDA extra must be 1; the default of 0 makes this fail if the extra is missing.
        assertEquals(1, next.getIntExtra("ASDA", 0));

        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
        Dialog notice = Shopper.dialogWith(R.id.tv_confirm);
        // The notice's check box is ticked before confirm, and the assertion below shows that
        // confirm then closes the dialog.
        notice.findViewById(R.id.tv_check).performClick();
        notice.findViewById(R.id.tv_confirm).performClick();
        assertFalse(notice.isShowing());
        Shopper.waitText(confirm, "顺丰速运");
        Backend.waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_payPrice)).length() > 0);
        return confirm;
    }

    /** Fills the buyer and the remark, orders for the customer and returns the order the server took. */
    private static JsonObject submit(ConfirmOrderActivity confirm, String remark) {
        ((EditText) confirm.findViewById(R.id.edit_name)).setText("林女士");
        ((EditText) confirm.findViewById(R.id.edit_identity)).setText("110101199001011234");
        ((EditText) confirm.findViewById(R.id.edit_message)).setText(remark);
        confirm.findViewById(R.id.tv_share).performClick();
        // Waiting for the share dialog means the order request has returned before the server
        // state is searched.
        Shopper.dialogWith(R.id.tv_share);

        JsonObject order = null;
        // Scans every stored order with no early exit, so the last one with this remark and buyer
        // wins; orders without buyerName are skipped, and the distinct remarks keep the two tests'
        // orders apart.
        for (JsonElement e : Backend.server().state().getAsJsonArray("orders")) {
            if (remark.equals(e.getAsJsonObject().get("userRemark").getAsString())
                    && e.getAsJsonObject().has("buyerName") && "林女士".equals(e.getAsJsonObject().get("buyerName").getAsString())) order = e.getAsJsonObject();
        }
        assertNotNull(order);
        return order;
    }
}
