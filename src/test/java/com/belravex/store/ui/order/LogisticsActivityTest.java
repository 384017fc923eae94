/*
 * Follows an order's logistics as owner01: the platform order detail for SO1004 opens
 * LogisticsActivity, whose outer list holds status steps and, inside each step, a nested list of
 * parcels. Clicking the one parcel opens LogisticsDetailActivity with the carrier code, and its
 * timeline must list three entries.
 */
package com.belravex.store.ui.order;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belravex.store.Backend;
import com.belravex.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tracking an order from its detail: the status step with its parcels, then one parcel's timeline. */
@RunWith(RobolectricTestRunner.class)
public class LogisticsActivityTest {

    @Test
    public void orderLogisticsOpensParcelTimeline() {
        Backend.login("owner01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailForPlatformActivity.class).putExtra("EXTRA-ID", "SO1004");
        OrderDetailForPlatformActivity detail = Robolectric.buildActivity(OrderDetailForPlatformActivity.class, intent).setup().get();
        Backend.waitFor(() -> Orders.text(detail, R.id.tv_orderSn).equals("SO1004"));
        detail.findViewById(R.id.tv_logistics).performClick();

        LogisticsActivity logistics = Robolectric.buildActivity(LogisticsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView steps = logistics.findViewById(R.id.recyclerView);
        // Both levels must be laid out, one step and inside it a nested RecyclerView with one
        // parcel row, before any texts are read.
        Backend.waitFor(() -> steps.getChildCount() == 1 && ((RecyclerView) steps.getChildAt(0).findViewById(R.id.recyclerView)).getChildCount() == 1);
        String texts = Backend.texts(steps.getChildAt(0));
        assertTrue(texts, texts.contains("快递已揽收，运单号 SF100200300") && texts.contains("顺丰速运"));
        ((RecyclerView) steps.getChildAt(0).findViewById(R.id.recyclerView)).getChildAt(0).performClick();

        Intent next = shadowOf(logistics).getNextStartedActivity();
        // The parcel click passes the carrier code SF under the JASJFSALFJSA extra.
        assertEquals("SF", next.getStringExtra("JASJFSALFJSA"));
        LogisticsDetailActivity parcel = Robolectric.buildActivity(LogisticsDetailActivity.class, next).setup().get();
        RecyclerView timeline = parcel.findViewById(R.id.recyclerView);
        // The three rows are the three events asserted below; their order is not checked, since
        // contains is used on the joined text.
        Backend.waitFor(() -> timeline.getChildCount() == 3);
        assertEquals("SF100200300", Orders.text(parcel, R.id.tv_no));
        texts = Backend.texts(timeline);
        assertTrue(texts, texts.contains("快递已揽收，运单号 SF100200300") && texts.contains("订单已支付，仓库备货中") && texts.contains("订单已提交"));
    }
}
