package com.belravex.store.ui.store;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.user.NullTextToast;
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

/** J61: earnings flow filtered by type, withdrawal history with copy, and pending earnings. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class)
public class EarningsRecordsTest {

    @Test
    public void showsFlowHistoryAndPendingEarnings() {
        Backend.login("owner01");
        EarningsActivity earnings = Robolectric.setupActivity(EarningsActivity.class);

        earnings.findViewById(R.id.tv_detail).performClick();
        EarningsDetailActivity detail = Robolectric.buildActivity(EarningsDetailActivity.class,
                shadowOf(earnings).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> Backend.texts(detail).contains("订单SO2003"));
        detail.findViewById(R.id.layout_type).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        types.getAdapter().getView(2, null, types).findViewById(R.id.tv_name).performClick();
        Backend.waitFor(() -> !Backend.texts(detail).contains("订单SO2003"));
        assertTrue(Backend.texts(detail).contains("-138.00"));
        assertTrue(Backend.texts(detail).contains("提现"));

        earnings.findViewById(R.id.tv_history).performClick();
        EarningsHistoryActivity history = Robolectric.buildActivity(EarningsHistoryActivity.class,
                shadowOf(earnings).getNextStartedActivity()).setup().get();
        Backend.waitFor(() -> Backend.texts(history).contains("W1001"));
        RecyclerView list = history.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0);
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
            if ("1".equals(o.get("isShareBuy").getAsString()) && o.has("payTime") && !o.get("payTime").getAsString().isEmpty()
                    && !status.startsWith("canceled") && !status.equals("closed") && !status.equals("complete")) pending = o.get("orderSn").getAsString();
        }
        earnings.findViewById(R.id.layout_to).performClick();
        EarningsToActivity to = Robolectric.buildActivity(EarningsToActivity.class,
                shadowOf(earnings).getNextStartedActivity()).setup().get();
        String sn = pending;
        Backend.waitFor(() -> Backend.texts(to).contains(sn));
        assertTrue(Backend.texts(to).contains("确认收货后入账"));
        assertFalse(Backend.texts(to).contains("SO2003"));
    }
}
