/*
 * Robolectric test of three record screens opened from EarningsActivity: the earnings flow detail,
 * the withdrawal history and the pending earnings list. The flow part adds two records to the
 * server's "flows" array after the first load. It then filters by month through a NumberPicker
 * popup and by type through a ListView popup, checking that the month filter survives the type
 * change. The history part finds the row for withdrawal W1001, checks its status and checks that
 * tv_copy puts the id on the clipboard. The pending part works out from the server's "orders"
 * array which order should be listed and checks that the list shows it.
 */
package com.belravex.store.ui.store;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Earnings flow filtered by type, withdrawal history with copy, and pending earnings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class EarningsRecordsTest {

    /**
     * Builds one record in the shape of the server's "flows" entries; all five fields are stored
     * as strings, the signed amount included.
     */
    private static JsonObject flow(String type, String name, String amount, String comment, String time) {
        JsonObject x = new JsonObject();
        x.addProperty("type", type);
        x.addProperty("bizName", name);
        x.addProperty("amount", amount);
        x.addProperty("comment", comment);
        x.addProperty("createTime", time);
        return x;
    }

    @Test
    public void showsFlowHistoryAndPendingEarnings() {
        Backend.login("owner01");
        EarningsActivity earnings = Robolectric.setupActivity(EarningsActivity.class);

        earnings.findViewById(R.id.tv_detail).performClick();
        EarningsDetailActivity detail = Robolectric.buildActivity(EarningsDetailActivity.class,
                shadowOf(earnings).getNextStartedActivity()).setup().get();
        // Waiting for an order from the default listing makes sure the first load is done before
        // records are appended and the filters run.
        Backend.waitFor(() -> Backend.texts(detail).contains("订单SO2003"));
        JsonArray flows = Backend.server().state().getAsJsonArray("flows");
        flows.add(flow("WITHDRAW", "提现", "-66.00", "提现W0324", "2024-03-05 10:00:00"));
        flows.add(flow("ORDER", "订单收益", "12.00", "订单SO0324", "2024-03-06 10:00:00"));
        // March 2024, then the withdrawal type: the month must still apply.
        detail.findViewById(R.id.layout_date).performClick();
        // Both popups are read as the application shadow's latest PopupWindow, so each must be
        // fetched right after its own click, before another popup opens.
        View date = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) date.findViewById(R.id.pickerYear)).setValue(5);
        ((NumberPicker) date.findViewById(R.id.pickerMonth)).setValue(3);
        date.findViewById(R.id.tv_confirm).performClick();
        // The new March record must appear and the default listing's SO2003 must go, which shows
        // that the list was reloaded for the chosen month.
        Backend.waitFor(() -> Backend.texts(detail).contains("订单SO0324") && !Backend.texts(detail).contains("订单SO2003"));
        detail.findViewById(R.id.layout_type).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // The adapter builds the row view for position 2, and a click on its tv_name selects that
        // type as a tap in the popup would.
        types.getAdapter().getView(2, null, types).findViewById(R.id.tv_name).performClick();
        Backend.waitFor(() -> !Backend.texts(detail).contains("订单SO0324"));
        // -66.00 is the withdrawal added above; -138.00 must not be listed under this month and
        // type.
        assertTrue(Backend.texts(detail).contains("-66.00"));
        assertFalse(Backend.texts(detail).contains("-138.00"));
        assertEquals("2024-03", ((TextView) detail.findViewById(R.id.tv_date)).getText().toString());

        earnings.findViewById(R.id.tv_history).performClick();
        EarningsHistoryActivity history = Robolectric.buildActivity(EarningsHistoryActivity.class,
                shadowOf(earnings).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> Backend.texts(history).contains("W1001"));
        RecyclerView list = history.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0);
        // Starts at the first child and steps through the children until one contains W1001,
        // because the test does not fix the row order.
        for (int i = 0; !Backend.texts(row).contains("W1001"); i++) row = list.getChildAt(i);
        assertTrue(Backend.texts(row).contains("已到账"));
        row.findViewById(R.id.tv_copy).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("W1001", clip.getPrimaryClip().getItemAt(0).getText().toString());

        String pending = null;
        for (JsonElement e : Backend.server().state().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            String status = o.get("orderStatus").getAsString();
            // An order counts as pending when it is a share purchase with a non-empty pay time and
            // its status is not canceled-prefixed, closed or complete. When several orders match,
            // the last one in the array is kept.
            if ("1".equals(o.get("isShareBuy").getAsString()) && o.has("payTime") && !o.get("payTime").getAsString().isEmpty()
                    && !status.startsWith("canceled") && !status.equals("closed") && !status.equals("complete")) pending = o.get("orderSn").getAsString();
        }
        earnings.findViewById(R.id.layout_to).performClick();
        EarningsToActivity to = Robolectric.buildActivity(EarningsToActivity.class,
                shadowOf(earnings).getNextStartedActivity()).setup().get();
        // A copy is needed because pending is reassigned in the loop, and the lambda below can
        // only capture an effectively final variable.
        String sn = pending;
        Backend.waitFor(() -> Backend.texts(to).contains(sn));
        assertTrue(Backend.texts(to).contains("确认收货后入账"));
        // SO2003 is listed in the earnings flow but must not appear among pending earnings.
        assertFalse(Backend.texts(to).contains("SO2003"));
    }
}
