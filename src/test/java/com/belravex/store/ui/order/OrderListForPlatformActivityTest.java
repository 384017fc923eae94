/*
 * Walks three tabs of OrderListForPlatformActivity in one test: it opens the list on tab 3 through
 * the "FDSAF" extra and confirms receipt there, switches to tab 1 to cancel an unpaid order, then
 * checks tab 2. Three seed orders are cloned first so that each tab has a row this test may
 * change. The ViewPager keeps several tab fragments alive and loads them asynchronously, so every
 * read goes through list, which finds the fragment whose index equals the current page, and each
 * step waits for the expected text before touching rows.
 */
package com.belravex.store.ui.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My platform orders by status: the "待收货" tab (MineFragment's FDSAF=3) opens a detail and confirms receipt; the "待付款" tab counts down and cancels; "待发货" holds orders being stocked too. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class OrderListForPlatformActivityTest {

    @Test
    public void receivedTabConfirmsReceipt() {
        Backend.login("owner01");
        // The SO1004 copy is the order expected on the receipt tab; its number is checked in the
        // detail Intent below.
        Orders.copy("orders", "orderSn", "SO1004", "SO1004-list");
        // Seed orders of today sort after "now", so this copy is dated later to come first on its tab.
        Orders.copy("orders", "orderSn", "SO1001", "SO1001-list").addProperty("createTime", "2099-01-01 00:00:00");
        // A "distributed" copy of SO1003 gives the 待发货 tab an order in stocking state, shown as
        // "备货中".
        Orders.copy("orders", "orderSn", "SO1003", "SO1003-list").addProperty("orderStatus", "distributed");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListForPlatformActivity.class).putExtra("FDSAF", 3);
        OrderListForPlatformActivity activity = Robolectric.buildActivity(OrderListForPlatformActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The "FDSAF" value 3 must select page 3 directly instead of the first page.
        assertEquals(3, pager.getCurrentItem());
        Backend.waitFor(() -> list(pager) != null && Backend.texts(list(pager)).contains("确认收货"));
        // Row 0 is the first order on the tab; the assertion message prints all its texts when it
        // fails.
        View row = list(pager).getChildAt(0);
        String texts = Backend.texts(row);
        assertTrue(texts, texts.contains("待收货") && texts.contains("确认收货"));

        ((RecyclerView) row.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Tapping a goods line inside the order row opens the platform detail with that order's
        // number in "EXTRA-ID".
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailForPlatformActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SO1004-list", next.getStringExtra("EXTRA-ID"));

        // Confirming receipt asks first; the server status becomes "complete" once the toast
        // shows.
        row.findViewById(R.id.tv_take).performClick();
        ((AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("complete", Orders.find("orders", "orderSn", "SO1004-list").get("orderStatus").getAsString());

        pager.setCurrentItem(1);
        Backend.waitFor(() -> list(pager) != null && Backend.texts(list(pager)).contains("待付款"));
        View unpaid = list(pager).getChildAt(0);
        // List rows count down in hours, minutes and seconds, e.g. "剩余23时59分59秒"; find is used
        // because the pattern sits inside the row's combined text.
        Backend.waitFor(() -> Pattern.compile("剩余\\d+时\\d+分\\d+秒").matcher(Backend.texts(unpaid)).find());
        unpaid.findViewById(R.id.tv_cancel).performClick();
        ((AlertDialog) Backend.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled row is the SO1001 copy, which sorts first because of its 2099 createTime.
        assertEquals("canceled_by_user", Orders.find("orders", "orderSn", "SO1001-list").get("orderStatus").getAsString());

        pager.setCurrentItem(2);
        Backend.waitFor(() -> list(pager) != null && Backend.texts(list(pager)).contains("备货中"));
    }

    /** The list of the tab that is showing. */
    private static RecyclerView list(ViewPager pager) {
        // getFragments holds every attached tab fragment, not just the visible one, so the match
        // is by index; the ViewPager's context is the activity that owns them.
        for (androidx.fragment.app.Fragment f : ((OrderListForPlatformActivity) pager.getContext()).getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderListForPlatformActivity.OrderListFragment && ((OrderListForPlatformActivity.OrderListFragment) f).getIndex() == pager.getCurrentItem()) return f.requireView().findViewById(R.id.recyclerView);
        }
        // Null while the current tab's fragment is not yet attached, which is why callers wait on
        // list(pager) != null.
        return null;
    }
}
