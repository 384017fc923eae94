/*
 * Checks the home tab of MainActivity against the server's data: the first tab's goods, the unread
 * dot, switching tabs in the tab strip, and which activity and id a banner tap and an advert tap
 * launch. A second test removes one element from the server's adverts array and pulls to refresh.
 * It then expects the home to fall back to the first tab's goods, and restores the element
 * afterwards.
 */
package com.belravex.store.ui.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.active.ActivesActivity;
import com.belravex.store.ui.goods.GoodsDetailForPlatformActivity;
import com.belravex.store.ui.goods.Shopper;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home tab shows banners, adverts, the unread dot and a goods grid per tab; taps open their pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class HomeFragmentTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void browseHome() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Shopper.waitText(main, "贝乐婴儿配方奶粉1段");
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_redPoint).getVisibility());
        // The second tab's goods must not show yet, so the later wait proves that the tab tap is
        // what loaded them.
        assertFalse(Backend.texts(main).contains("小熊儿童鱼油"));

        Shopper.click(main.findViewById(R.id.recyclerViewTab), "营养");
        Shopper.waitText(main, "小熊儿童鱼油");

        ((ViewGroup) main.findViewById(R.id.viewPager)).getChildAt(0).performClick();
        // The first banner page must open the platform goods detail carrying goods id G1001.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailForPlatformActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G1001", next.getStringExtra("EXTRA-ID"));

        ((ViewGroup) main.findViewById(R.id.recyclerViewAdv)).getChildAt(0).findViewById(R.id.iv_image).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ACT01", next.getStringExtra("EXTRA-ID"));
    }

    @Test
    public void refreshWithFewerTabsShowsTheFirst() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Shopper.waitText(main, "贝乐婴儿配方奶粉1段");
        Shopper.click(main.findViewById(R.id.recyclerViewTab), "营养");
        Shopper.waitText(main, "小熊儿童鱼油");

        // Takes out the element at index 5 of the server's adverts array, which leaves fewer tabs
        // than the one selected before the refresh.
        com.google.gson.JsonArray adverts = Backend.server().state().getAsJsonArray("adverts");
        com.google.gson.JsonElement tab = adverts.remove(5);
        try {
            ((com.scwang.smart.refresh.layout.SmartRefreshLayout) main.findViewById(R.id.smartRefreshLayout)).autoRefresh();
            // Passes only when the second tab's goods are gone and the first tab's goods are
            // shown, proving the refresh reset the selection.
            Backend.waitFor(() -> !Backend.texts(main).contains("小熊儿童鱼油") && Backend.texts(main).contains("贝乐婴儿配方奶粉1段"));
        } finally {
            // Runs even if the wait fails, so the server state gets the element back; add appends
            // it, so its position may differ from before.
            adverts.add(tab);
        }
    }
}
