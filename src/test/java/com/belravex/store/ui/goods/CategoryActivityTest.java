/*
 * Goes from MainActivity's zone buttons to CategoryActivity. tv_bond must start it with "ASDA" set
 * to "3", after which the page lists that zone's goods and tv_sales reorders them. tv_general then
 * opens a second CategoryActivity that lists another zone.
 */
package com.belravex.store.ui.goods;

import android.content.Intent;

import com.belravex.store.Backend;
import com.belravex.store.R;
import com.belravex.store.ui.main.MainActivity;
import com.belravex.store.ui.user.NullTextToast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The milk powder and health food zones from home list their goods, sorted by sales on request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NullTextToast.class, qualifiers = "h2000dp")
public class CategoryActivityTest {

    @Before
    public void setUp() {
        Backend.login("owner01");
    }

    @Test
    public void zoneSortedBySales() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tv_bond).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("3", next.getStringExtra("ASDA"));

        CategoryActivity zone = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        Shopper.waitText(zone, "贝乐较大婴儿奶粉2段");
        assertTrue(Backend.texts(zone).contains("奶粉专区"));

        zone.findViewById(R.id.tv_sales).performClick();
        // After sorting by sales, the 2段 item must come before the 1段 800g item in the screen
        // text, so the order is checked and not just the presence.
        Backend.waitFor(() -> Backend.texts(zone).indexOf("2段") < Backend.texts(zone).indexOf("1段 800g"));

        main.findViewById(R.id.tv_general).performClick();
        // The intent that tv_general started is used as is to build the second screen.
        CategoryActivity health = Robolectric.buildActivity(CategoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Shopper.waitText(health, "小熊藻油DHA软胶囊");
    }
}
