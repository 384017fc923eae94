package com.belravex.store.ui.order;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity;
import com.belravex.store.ui.goods.Shopper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J26: ordering for a customer: spec and quantity, then the confirm page, then the created order's share dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class ConfirmOrderActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void orderForCustomer() {
        GoodsDetailForPlatformActivity detail = Robolectric.buildActivity(GoodsDetailForPlatformActivity.class,
                new Intent().putExtra("EXTRA-ID", "G1001")).setup().get();
        Shopper.waitText(detail, "货号:G1001");
        detail.findViewById(R.id.tv_shareOrder).performClick();
        Dialog spec = Shopper.dialogWith(R.id.edit_count);
        ((EditText) spec.findViewById(R.id.edit_count)).setText("0");
        spec.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入购买数量", ShadowToast.getTextOfLatestToast());
        ((EditText) spec.findViewById(R.id.edit_count)).setText("2");
        spec.findViewById(R.id.tv_submit).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("ASDA", 0));

        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, next).setup().get();
        Dialog notice = Shopper.dialogWith(R.id.tv_confirm);
        notice.findViewById(R.id.tv_check).performClick();
        notice.findViewById(R.id.tv_confirm).performClick();
        assertFalse(notice.isShowing());
        Shopper.waitText(confirm, "顺丰速运");
        Backend.waitFor(() -> ((TextView) confirm.findViewById(R.id.tv_payPrice)).length() > 0);
        assertEquals("王店长", ((TextView) confirm.findViewById(R.id.tv_consignee)).getText().toString());

        ((EditText) confirm.findViewById(R.id.edit_name)).setText("林女士");
        ((EditText) confirm.findViewById(R.id.edit_identity)).setText("110101199001011234");
        ((EditText) confirm.findViewById(R.id.edit_message)).setText("尽快发货");
        confirm.findViewById(R.id.tv_share).performClick();
        Dialog share = Shopper.dialogWith(R.id.tv_share);

        JsonObject order = null;
        for (JsonElement e : Backend.server().state().getAsJsonArray("orders")) {
            if ("尽快发货".equals(e.getAsJsonObject().get("userRemark").getAsString())
                    && e.getAsJsonObject().has("buyerName") && "林女士".equals(e.getAsJsonObject().get("buyerName").getAsString())) order = e.getAsJsonObject();
        }
        assertNotNull(order);
        share.dismiss();
        Backend.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent opened = shadowOf(confirm).getNextStartedActivity();
        assertEquals(OrderDetailForStoreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(order.get("orderSn").getAsString(), opened.getStringExtra("EXTRA-ID"));
    }
}
