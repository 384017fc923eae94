/*
 * Checks OrderListForStoreActivity, the store's list of customer orders. One test searches by
 * keyword, expects a single matching row and follows its logistics, trace and goods-line links by
 * reading the Intents the activity started. The other selects tab 2, recreates the activity and
 * verifies that the restored fragments still filter by status and still receive the search. Both
 * read the visible tab's RecyclerView through list, which matches fragments by index to the
 * current ViewPager page.
 */
package com.belravex.store.ui.order;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belravex.store.Backend;
import com.belravex.store.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store's customer orders, searched by keyword, with promoter and earnings; links to logistics, trace and detail; the 待发货 tab holds orders being stocked too. */
@RunWith(RobolectricTestRunner.class)
public class OrderListForStoreActivityTest {

    @Test
    public void searchShowsMatchingOrderWithPromoterAndLinks() {
        Backend.login("owner01");
        // A "distributed" copy puts an order in stocking state on tab 2, shown as "备货中".
        Orders.copy("orders", "orderSn", "SO2001", "SO2001-list").addProperty("orderStatus", "distributed");
        OrderListForStoreActivity activity = Robolectric.setupActivity(OrderListForStoreActivity.class);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Waiting for more than one row means the unfiltered list has loaded, so the later count
        // of one proves the search narrowed it.
        Backend.waitFor(() -> list(activity) != null && list(activity).getAdapter().getItemCount() > 1);

        EditText search = activity.findViewById(R.id.edit_search);
        search.setText("阿强");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search fires on the IME search action, not on text change; the single remaining row
        // must be the 待收货 order that matches the keyword.
        Backend.waitFor(() -> list(activity).getAdapter().getItemCount() == 1 && Backend.texts(list(activity).getChildAt(0)).contains("待收货"));
        View row = list(activity).getChildAt(0);
        String texts = Backend.texts(row);
        // The row shows the promoter as "本帐号" together with the product name.
        assertTrue(texts, texts.contains("本帐号") && texts.contains("贝乐较大婴儿奶粉2段 900g"));
        // Searching leaves the selected tab unchanged.
        assertEquals(0, pager.getCurrentItem());

        row.findViewById(R.id.tv_logistics).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LogisticsActivity.class.getName(), next.getComponent().getClassName());
        // The matched order is SO2002, so both the logistics link and the goods line pass that
        // number in "EXTRA-ID".
        assertEquals("SO2002", next.getStringExtra("EXTRA-ID"));
        row.findViewById(R.id.tv_source).performClick();
        assertEquals(GoodsSourceLinkActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((RecyclerView) row.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailForStoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SO2002", next.getStringExtra("EXTRA-ID"));

        // The stocked copy must be listed on tab 2.
        pager.setCurrentItem(2);
        Backend.waitFor(() -> list(activity) != null && Backend.texts(list(activity)).contains("备货中"));
    }

    /** After recreation the restored tabs keep their status filter and the search reaches them. */
    @Test
    public void recreatedTabsKeepStatusAndSearch() {
        Backend.login("owner01");
        // A uniquely numbered stocked copy lets the search after recreation expect exactly one
        // row.
        Orders.copy("orders", "orderSn", "SO2001", "SO2001-R42").addProperty("orderStatus", "distributed");
        ActivityController<OrderListForStoreActivity> controller = Robolectric.buildActivity(OrderListForStoreActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        // The tab fragment must exist before recreation so that there is state to restore.
        Backend.waitFor(() -> list(controller.get()) != null);
        // recreate rebuilds the activity from its saved state, so the tab fragments found
        // afterwards are restored ones.
        controller.recreate();
        OrderListForStoreActivity activity = controller.get();
        Backend.waitFor(() -> list(activity) != null && Backend.texts(list(activity)).contains("备货中"));
        // No 待收货 row means the restored tab kept its status filter.
        assertFalse(Backend.texts(list(activity)).contains("待收货"));

        EditText search = activity.findViewById(R.id.edit_search);
        search.setText("SO2001-R42");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly one row proves the search reached the restored fragment.
        Backend.waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
    }

    /** The list of the tab that is showing. */
    private static RecyclerView list(OrderListForStoreActivity activity) {
        // Read on each call, since the current page changes during the tests.
        int current = ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderListForStoreActivity.OrderStoreListFragment && ((OrderListForStoreActivity.OrderStoreListFragment) f).getIndex() == current) return f.requireView().findViewById(R.id.recyclerView);
        }
        return null;
    }
}
